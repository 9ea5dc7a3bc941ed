package com.norvetro.oep.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager {

    private static final String TAG = TokenManager.class.getSimpleName();

    /**
     * Keeps the token of a {"token": "..."} answer under "token"; malformed JSON stores nothing.
     */
    public static void storeCredentials(Context context, String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A missing "token" key also throws JSONException, so nothing is stored and any
            // earlier token stays.
            new PreferenceStore(context).putString("token", json.getString("token"));
        } catch (JSONException e) {
            Log.e(TAG, "Could not read the token: " + e.getMessage());
        }
    }
}
