/*
 * Maps one row of the enclosures table to and from JSON and cursors. saveFromJson writes through
 * the content resolver at Contract.Enclosures.CONTENT_URI, while findByPersonId reads the table
 * directly through a DatabaseHelper and the shared QUERY_BUILDER, and fromCursor fills an
 * Enclosure by fixed column positions. Because the query passes a null projection, all columns
 * come back, and the COLUMN_* indexes must match their order in the table.
 */
package com.norvetro.oep.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvetro.oep.dataset.Contract;
import com.norvetro.oep.dataset.DatabaseHelper;

public class Enclosure {

    private static final SQLiteQueryBuilder QUERY_BUILDER = new SQLiteQueryBuilder();
    static {
        QUERY_BUILDER.setTables("enclosures");
    }

    public static final String TAG = Person.class.getSimpleName();

    /**
     * Positions in the cursor row; each must equal that column's place in the enclosures table, or
     * fromCursor reads the wrong value.
     */
    public static int COLUMN_ID = 0;
    public static int COLUMN_PERSON_ID = 1;
    public static int COLUMN_MESA = 2;
    public static int COLUMN_NOMBRE = 3;
    public static int COLUMN_DEPTO_CIUDAD = 4;
    public static int COLUMN_MUNICIPIO = 5;
    public static int COLUMN_DIRECCION = 6;
    public static int COLUMN_POSICION = 7;
    public static int COLUMN_VISTA_SATELITAL = 8;

    public int id;
    public int personId;
    public String mesa;
    public String nombre;
    public String departamentoCiudad;
    public String municipio;
    public String direccion;
    public String posicion;
    /**
     * Set only by fromCursor through Boolean.parseBoolean: the stored text true, in any letter
     * case, gives true; null or any other text gives false.
     */
    public boolean vistaSatelitalFlag = false;

    /**
     * Each listed key must be present in json; a missing one throws JSONException, which is
     * logged, and no row is inserted. personId comes from the caller, not from json.
     */
    public static void saveFromJson(Context ctx, JSONObject json, int personId){
        try {
            ContentValues values = new ContentValues();
            values.put("__sql_insert_or_replace__", true);

            values.put("_id", json.getInt("id"));
            values.put("person_id", personId);
            values.put("mesa", json.getString("mesa"));
            values.put("nombre", json.getString("nombre"));
            values.put("depto_ciudad", json.getString("depto_ciudad"));
            values.put("municipio", json.getString("municipio"));
            values.put("direccion", json.getString("direccion"));
            values.put("posicion", json.getString("posicion"));
            // Saved as the JSON value's text, so it reads back as true only if that text is true.
            values.put("vista_satelital", json.getString("vista_satelital"));

            ctx.getContentResolver().insert(Contract.Enclosures.CONTENT_URI, values);
            Log.e(TAG, "  >>>>> [RECINTO] SAVED  <<<<<<");
        } catch (JSONException e) {
            Log.e(TAG, "  >>>>> [RECINTO] ERROR  <<<<<<" + e.getMessage());
        }
    }

    public static Enclosure findByPersonId(Context ctx, int personId){
        DatabaseHelper dbHelper = new DatabaseHelper(ctx);
        String selection = "person_id=" + personId;
        Cursor cursor = QUERY_BUILDER.query(dbHelper.getReadableDatabase(),
                null, selection, null, null, null, null);

        try {
            // Only the first row is used when several share the person_id.
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                return fromCursor(cursor);
            }
            // No matching row gives null, which Person.fromCursor stores as a missing enclosure.
            return null;
        } finally {
            // The cursor and the helper are closed on every path, after fromCursor has copied the
            // row.
            cursor.close();
            dbHelper.close();
        }
    }

    public static Enclosure fromCursor(Cursor cursor){
        Enclosure e = new Enclosure();
        e.id = cursor.getInt(COLUMN_ID);
        e.personId = cursor.getInt(COLUMN_PERSON_ID);
        e.mesa = cursor.getString(COLUMN_MESA);
        e.nombre = cursor.getString(COLUMN_NOMBRE);
        e.departamentoCiudad = cursor.getString(COLUMN_DEPTO_CIUDAD);
        e.municipio = cursor.getString(COLUMN_MUNICIPIO);
        e.direccion = cursor.getString(COLUMN_DIRECCION);
        e.posicion = cursor.getString(COLUMN_POSICION);
        e.vistaSatelitalFlag = Boolean.parseBoolean(cursor.getString(COLUMN_VISTA_SATELITAL));
        return e;
    }
}
