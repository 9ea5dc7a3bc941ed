/*
 * Stores and loads one person together with their enclosure. saveFromJson parses the raw text,
 * saves the nested recinto object through Enclosure.saveFromJson under the person's id, then
 * inserts the person row at Contract.People.CONTENT_URI and returns that id. findById reads the
 * people table directly, and fromCursor fills fields by fixed column indexes, then queries the
 * enclosure for the same id. The other methods read the loaded strings: flags equal to 1, the full
 * name, and the enclosure position as coordinates.
 */
package com.norvetro.oep.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvetro.oep.dataset.Contract;
import com.norvetro.oep.dataset.DatabaseHelper;

public class Person {

    private static final SQLiteQueryBuilder QUERY_BUILDER = new SQLiteQueryBuilder();
    static {
        QUERY_BUILDER.setTables("people");
    }

    public static final String TAG = Person.class.getSimpleName();

    /**
     * Positions in the people table's column order; fromCursor reads every field by these indexes,
     * so they must match the table.
     */
    public static int COLUMN_ID = 0;
    public static int COLUMN_NOMBRES = 1;
    public static int COLUMN_PATERNO = 2;
    public static int COLUMN_MATERNO = 3;
    public static int COLUMN_APESPOSO = 4;
    public static int COLUMN_DOCUMENTO = 5;
    public static int COLUMN_TIPODOC = 6;
    public static int COLUMN_NACIMIENTO = 7;
    public static int COLUMN_PAIS = 8;
    public static int COLUMN_DEPTO_CIUDAD = 9;
    public static int COLUMN_LOCALIDAD = 10;
    public static int COLUMN_ESTADO = 11;
    public static int COLUMN_JURADO = 12;
    public static int COLUMN_EXIMIDO = 13;
    public static int COLUMN_PROCESO = 14;
    public static int COLUMN_TIPO_PROCESO = 15;
    public static int COLUMN_ACTIVIDAD = 16;
    public static int COLUMN_MILITANTE = 17;
    public static int COLUMN_REEMPLAZO = 18;

    public int id;
    public String nombres;
    public String paterno;
    public String materno;
    public String apesposo;
    public String documento;
    public String tipodoc;
    public String nacimiento;
    public String pais;
    public String departamentoCiudad;
    public String localidad;
    public String estado;
    public String jurado;
    public String eximido;
    public Enclosure enclosure;
    public String proceso;
    public String tipoProceso;
    public String actividad;
    public String militante;
    public String reemplazo;

    /**
     * The person row is inserted last. A missing or non-object recinto throws before that insert,
     * so no person row is saved. A failure inside Enclosure.saveFromJson is only logged there, and
     * the person row still goes in.
     */
    public static int saveFromJson(Context ctx, String rawJson){
        try {
            JSONObject json = new JSONObject(rawJson);

            ContentValues values = new ContentValues();
            values.put("__sql_insert_or_replace__", true);

            values.put("_id", json.getInt("id"));
            values.put("nombres", json.getString("nombres"));
            values.put("paterno", json.getString("paterno"));
            values.put("materno", json.getString("materno"));
            values.put("apesposo", json.getString("apesposo"));
            values.put("documento", json.getString("documento"));
            values.put("tipodoc", json.getString("tipodoc"));
            values.put("nacimiento", json.getString("nacimiento"));
            values.put("pais", json.getString("pais"));
            values.put("depto_ciudad", json.getString("depto_ciudad"));
            values.put("localidad", json.getString("localidad"));
            values.put("estado", json.getString("estado"));
            // Stored from JSON booleans; isJurado, isEximido and isReemplazo later compare the
            // text read back with 1.
            values.put("jurado", json.getBoolean("jurado"));
            values.put("eximido", json.getBoolean("eximido"));
            values.put("proceso", json.getBoolean("proceso"));
            values.put("tipo_proceso", json.getString("tipo_proceso"));
            values.put("actividad", json.getString("actividad"));
            values.put("militante", json.getString("militante"));
            values.put("reemplazo", json.getBoolean("reemplazo"));

            Enclosure.saveFromJson(ctx, json.getJSONObject("recinto"), json.getInt("id"));

            ctx.getContentResolver().insert(Contract.People.CONTENT_URI, values);

            Log.d("asrqw", values.toString());

            Log.e(TAG, "  >>>>> [PERSON] SAVED  <<<<<<");

            return json.getInt("id");
        } catch (JSONException e) {
            // Any JSONException, from malformed text or from a missing or mistyped key, gives -1
            // in place of an id.
            return -1;
        }
    }

    public static Person findById(Context ctx, int id){
        DatabaseHelper dbHelper = new DatabaseHelper(ctx);
        String selection = "_id=" + id;
        Cursor cursor = QUERY_BUILDER.query(dbHelper.getReadableDatabase(),
                null, selection, null, null, null, null);

        try {
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                // fromCursor needs ctx because it runs a second query for the enclosure.
                return fromCursor(ctx, cursor);
            }
            return null;
        } finally {
            cursor.close();
            dbHelper.close();
        }
    }

    public static Person fromCursor(Context ctx, Cursor cursor){
        Person p = new Person();
        p.id = cursor.getInt(COLUMN_ID);
        p.nombres = cursor.getString(COLUMN_NOMBRES);
        p.paterno = cursor.getString(COLUMN_PATERNO);
        p.materno = cursor.getString(COLUMN_MATERNO);
        p.apesposo = cursor.getString(COLUMN_APESPOSO);
        p.documento = cursor.getString(COLUMN_DOCUMENTO);
        p.tipodoc = cursor.getString(COLUMN_TIPODOC);
        p.nacimiento = cursor.getString(COLUMN_NACIMIENTO);
        p.pais = cursor.getString(COLUMN_PAIS);
        p.departamentoCiudad = cursor.getString(COLUMN_DEPTO_CIUDAD);
        p.localidad = cursor.getString(COLUMN_LOCALIDAD);
        p.estado = cursor.getString(COLUMN_ESTADO);
        p.jurado = cursor.getString(COLUMN_JURADO);
        p.eximido = cursor.getString(COLUMN_EXIMIDO);
        // Opens a second helper and query while this cursor is still open; the result is null when
        // no enclosure row has this person_id.
        p.enclosure = Enclosure.findByPersonId(ctx, p.id);
        p.proceso = cursor.getString(COLUMN_PROCESO);
        p.tipoProceso = cursor.getString(COLUMN_TIPO_PROCESO);
        p.actividad = cursor.getString(COLUMN_ACTIVIDAD);
        p.militante = cursor.getString(COLUMN_MILITANTE);
        p.reemplazo = cursor.getString(COLUMN_REEMPLAZO);
        return p;
    }

    public LatLng getLocation(){
        // null without an enclosure, as for a position that does not parse.
        return this.enclosure == null ? null : this.parseLocation(this.enclosure.posicion);
    }

    // Drops a six-character prefix and the last character, then reads the two space-separated coordinates.
    public LatLng parseLocation(String rawLocationStr){
        // Example: XXXXXX-16,5 -68,1) loses its first six characters and its last one, giving
        // -16,5 -68,1. Splitting on single spaces and turning commas into dots gives latitude
        // -16.5 and longitude -68.1. A null or short string, a missing second part, a doubled
        // space or text that is not a number ends in the catch and returns null.
        try {
            rawLocationStr = rawLocationStr.substring(6);
            String tmpCoordsStr = rawLocationStr.substring(0, rawLocationStr.length() - 1);
            String[] coords = tmpCoordsStr.split(" ");
            double lat = Double.parseDouble(coords[0].replaceAll(",", "."));
            double lng = Double.parseDouble(coords[1].replaceAll(",", "."));
            return new LatLng(lat, lng);
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Only the exact text 1 counts as true; a null jurado throws NullPointerException here, and
     * the same holds for isEximido and isReemplazo.
     */
    public boolean isJurado(){
        return this.jurado.equals("1");
    }

    public boolean isEximido(){
        return this.eximido.equals("1");
    }

    /**
     * A null part shows up as the text null in the result.
     */
    public String getFullName(){
        return this.nombres + " " + this.paterno + " " + this.materno;
    }

    public boolean isReemplazo(){
        return this.reemplazo.equals("1");
    }

    /**
     * A length above 5 is the least that substring(6) in parseLocation accepts, but the
     * coordinates can still fail to parse, so getLocation may return null even when this is true.
     * A null posicion throws here.
     */
    public boolean hasLocation(){
        return this.enclosure != null && this.enclosure.posicion.length() > 5;
    }
}
