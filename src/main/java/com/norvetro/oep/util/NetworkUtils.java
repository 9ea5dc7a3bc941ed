/*
 * Two network helpers: a check for an active connection, and a builder that URL-encodes parameters
 * into a form body.
 */
package com.norvetro.oep.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Builds a form body, e.g. "a=1&b=x+y", with keys and values URL-encoded as UTF-8.
     */
    public static String buildQueryString(Hashtable<String, String> params)
            throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // Hashtable iteration order is not fixed, so the order of the pairs can vary. An empty
        // table gives "".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append("&");
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            query.append("=");
            // URLEncoder turns a space into "+" and escapes non-ASCII as UTF-8 bytes. For example,
            // "documento" with value "12 3" gives "documento=12+3".
            query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
