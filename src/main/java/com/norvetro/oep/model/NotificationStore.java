/*
 * Stores notifications received over HTTP: each response body is parsed into a JSON array, and its
 * objects become rows bulk-inserted at Contract.Notifications.CONTENT_URI. Each row is parsed
 * separately, so one unparsable object is dropped while the others are still saved. An array that
 * is null or empty is only logged.
 */
package com.norvetro.oep.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norvetro.oep.dataset.Contract;
import com.norvetro.oep.http.HttpResponse;
import com.norvetro.oep.http.HttpUtils;

public class NotificationStore {

    public static final String TAG = NotificationStore.class.getSimpleName();

    public static int COLUMN_ID = 0;
    public static int COLUMN_TYPE = 1;
    public static int COLUMN_SUBJECT = 2;
    public static int COLUMN_MESSAGE = 3;
    public static int COLUMN_DATE = 4;

    private static final SQLiteQueryBuilder QUERY_BUILDER = new SQLiteQueryBuilder();

    static {
        QUERY_BUILDER.setTables("notifications");
    }

    /**
     * Each response is handled on its own; a null or empty result from HttpUtils.parseArray only
     * logs and does not stop later responses.
     */
    public static void saveAll(Context ctx, ArrayList<HttpResponse> responses) {
        for (HttpResponse response : responses) {
            saveAll(ctx, HttpUtils.parseArray(response.getBody()));
        }
    }

    public static void saveAll(Context ctx, JSONArray json) {
        if (json != null && json.length() > 0) {
            Vector<ContentValues> cvVector = new Vector<>(json.length());
            for (int i = 0; i < json.length(); i++) {
                // A row missing any of id, type, subject, message or date throws JSONException;
                // its stack trace is printed, the row is skipped and the loop goes on.
                try {
                    JSONObject row = json.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("__sql_insert_or_replace__", true);

                    values.put("_id", row.getInt("id"));
                    values.put("type", row.getInt("type"));
                    values.put("subject", row.getString("subject"));
                    values.put("message", row.getString("message"));
                    values.put("date", row.getString("date"));

                    cvVector.add(values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // bulkInsert runs only when at least one row parsed.
            if (cvVector.size() > 0) {
                ContentValues[] cvArray = new ContentValues[cvVector.size()];
                cvVector.toArray(cvArray);

                ctx.getContentResolver().bulkInsert(Contract.Notifications.CONTENT_URI, cvArray);
            }
            // Logs the array length, which includes rows skipped above: five objects with one
            // unparsable still log 5.
            Log.i(TAG, json.length() +" [Items] SAVED");
        } else {
            Log.i(TAG,"NOT exist items to save");
        }
    }
}
