/*
 * A ContentProvider over the SQLite database that DatabaseHelper opens. Each call resolves the URI
 * to a table through the static matcher and then runs plain SQLiteDatabase calls on that table.
 * Inserts, single or bulk, go through write(), which turns the special key into an
 * insert-or-replace. The helper is created once in onCreate and shared by every call.
 */
package com.norvetro.oep.dataset;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Each content URI of Contract maps to its table. Values carrying "__sql_insert_or_replace__"
 * replace a row with the same key instead of failing.
 */
public class DataProvider extends ContentProvider {

    /**
     * A marker key in ContentValues, not a column. write() removes it before the row reaches
     * SQLite; any value under it has the same effect.
     */
    private static final String INSERT_OR_REPLACE = "__sql_insert_or_replace__";

    private static final String[] TABLES = {
            Contract.People.TABLE, Contract.Enclosures.TABLE, Contract.Notifications.TABLE};

    /**
     * Each table is registered with its index in TABLES as its match code, so getTable can turn a
     * match straight back into a name. The patterns are bare table paths, so a URI with an
     * appended id such as people/7 matches nothing.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        for (int i = 0; i < TABLES.length; i++) {
            URI_MATCHER.addURI(Contract.AUTHORITY, TABLES[i], i);
        }
    }

    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * For a URI that is not a registered table path, this throws IllegalArgumentException, which
     * every public method passes on to its caller.
     */
    private String getTable(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return TABLES[match];
    }

    private long write(SQLiteDatabase db, String table, ContentValues values) {
        // A copy, so the caller's values keep their key.
        ContentValues row = new ContentValues(values);
        // The key is taken out of the copy so SQLite never sees it as a column. CONFLICT_REPLACE
        // deletes any row that clashes on _id and inserts the new one.
        if (row.containsKey(INSERT_OR_REPLACE)) {
            row.remove(INSERT_OR_REPLACE);
            return db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
        // A plain insert returns -1 when SQLite rejects the row, for example on a duplicate _id.
        return db.insert(table, null, row);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = write(dbHelper.getWritableDatabase(), getTable(uri), values);
        // The new row id is appended to the table URI; after a failed plain insert it is -1.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTable(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        // One transaction around the whole loop makes a large batch one commit. If a write throws,
        // endTransaction runs without setTransactionSuccessful and every row of the batch is
        // rolled back.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // The count covers only the rows that were stored, so rows rejected with -1 lower
                // it without ending the batch.
                if (write(db, table, value) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return dbHelper.getReadableDatabase().query(getTable(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // For the notifications URI this gives
        // "vnd.android.cursor.dir/vnd.com.norvetro.oep.provider.notifications"; every table is
        // reported as a directory type.
        return "vnd.android.cursor.dir/vnd." + Contract.AUTHORITY + "." + getTable(uri);
    }
}
