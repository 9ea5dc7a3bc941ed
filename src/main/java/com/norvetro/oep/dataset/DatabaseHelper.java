/*
 * Creates and upgrades the SQLite file that DataProvider reads and writes. onCreate builds the
 * people, enclosures and notifications tables from Contract's table names. onUpgrade drops all
 * three and builds them again.
 */
package com.norvetro.oep.dataset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Columns stand in the order of the COLUMN_* indexes of Person, Enclosure and NotificationStore,
 * which read rows by position.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "oep.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold the older
     * file.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each _id is INTEGER PRIMARY KEY and so the SQLite rowid. That makes it the id that
        // insert returns and the key on which insert-or-replace finds the row to replace.
        db.execSQL("CREATE TABLE " + Contract.People.TABLE + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "nombres TEXT, "
                + "paterno TEXT, "
                + "materno TEXT, "
                + "apesposo TEXT, "
                + "documento TEXT, "
                + "tipodoc TEXT, "
                + "nacimiento TEXT, "
                + "pais TEXT, "
                + "depto_ciudad TEXT, "
                + "localidad TEXT, "
                + "estado TEXT, "
                + "jurado INTEGER, "
                + "eximido INTEGER, "
                + "proceso INTEGER, "
                + "tipo_proceso TEXT, "
                + "actividad TEXT, "
                + "militante TEXT, "
                + "reemplazo INTEGER)");

        // person_id is a plain INTEGER column that holds a people _id; the join is left to the
        // code that reads it.
        db.execSQL("CREATE TABLE " + Contract.Enclosures.TABLE + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "person_id INTEGER, "
                + "mesa TEXT, "
                + "nombre TEXT, "
                + "depto_ciudad TEXT, "
                + "municipio TEXT, "
                + "direccion TEXT, "
                + "posicion TEXT, "
                + "vista_satelital TEXT)");

        // The notification rows that AppSyncAdapter's sync stores through NotificationStore.
        db.execSQL("CREATE TABLE " + Contract.Notifications.TABLE + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "type INTEGER, "
                + "subject TEXT, "
                + "message TEXT, "
                + "date TEXT)");
    }

    /**
     * Upgrades do not migrate data. Every stored row is lost and the tables come back empty, to be
     * filled again by the next fetch or sync.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Contract.People.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.Enclosures.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.Notifications.TABLE);
        onCreate(db);
    }
}
