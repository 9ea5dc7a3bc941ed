/*
 * Performs blocking GET requests with HttpURLConnection and turns their results into HttpResponse
 * objects, strings or JSON arrays. httpGet copies the status, headers and body into an
 * HttpResponse and uses readStream and isSuccessCode to choose which stream to read. getAllPages
 * calls httpGet again for each URL named in a "Page-Next" header. The methods keep no shared
 * state, but they block, so they belong off the main thread.
 */
package com.norvetro.oep.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * HttpUtils - Network Helper methods.
 * --------------------------------------------------------------
 * This contains multiple useful
 * functionality elements for the Network.
 *  - make get request
 *  - readStream(InputStream)
 *  - etc.
 */
public class HttpUtils {
    public static final String TAG = HttpUtils.class.getSimpleName();

    public static HttpResponse httpGet(String url, Hashtable<String, String> headers, String apiKey) {

        // Only the read timeout is set; connecting uses the connection's own default.
        int timeout = 3500;
        HttpResponse httpResponse = new HttpResponse();
        Log.e(TAG, "Make -->>> GET: " + url + " : <<<--");
        HttpURLConnection urlConnection = null;
        try {
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setReadTimeout(timeout);
            urlConnection.setRequestMethod("GET");
            // A null apiKey sends no Authorization header, and a null or empty headers table adds
            // no extra ones.
            if (apiKey != null) {
                urlConnection.setRequestProperty("Authorization", "Token " + apiKey);
            }
            if (headers != null && headers.size() > 0) {
                for (String name : headers.keySet()) {
                    String value = headers.get(name);
                    urlConnection.setRequestProperty(name, value);
                }
            }
            urlConnection.setDoInput(true);
            urlConnection.connect();
            int statusCode = urlConnection.getResponseCode();
            httpResponse.setStatusCode(statusCode);
            // HttpURLConnection lists the status line under a null key, and Hashtable throws on
            // null keys, which is why the loop below skips that entry.
            Map<String, List<String>> returnedHeaders = urlConnection.getHeaderFields();




            for (Map.Entry<String, List<String>> entry : returnedHeaders.entrySet()) {
                if(entry.getKey() != null) { // accomodate the header with null key
                    httpResponse.getHeaders().put(entry.getKey(), entry.getValue());
                }
            }
            // A 2xx answer up to 250 has its body on the input stream; any other code puts it on
            // the error stream, which can be null and then reads as "".
            if (isSuccessCode(statusCode)) {
                httpResponse.setBody(HttpUtils.readStream(urlConnection.getInputStream()));
            } else {
                httpResponse.setBody(HttpUtils.readStream(urlConnection.getErrorStream()));
            }
        } catch (IOException e) {
            // httpGet never returns null; if the exception comes before the status is read, the
            // response keeps status 0, a null body and no headers.
            Log.e(TAG, "Exception -->>> GET: " + url + " : <<<--" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return httpResponse;
    }

    public static String readStream(InputStream inputStream) {
        // Each line is stored with a trailing "\n", so "a\r\nb" becomes "a\nb\n"; a read error
        // drops the text read so far and returns "".
        if (inputStream == null) return "";

        BufferedReader in = new BufferedReader(
                new InputStreamReader(inputStream));
        StringBuilder response = new StringBuilder();
        String line;

        try {
            while ((line = in.readLine()) != null) {
                response.append(line);
                response.append("\n");
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return response.toString();
    }

    /**
     * A null response and text that is not a JSON array both give null, for example "{}".
     */
    public static JSONArray parseArray(String response) {
        JSONArray jsonArray = null;
        if (response == null) {
            return null;
        }
        try {
            jsonArray = new JSONArray(response);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return jsonArray;
    }

    /**
     * isSuccessCode(int)
     * Check if response code is a success (between 200 and 250)
     */

    public static boolean isSuccessCode(int statusCode) {
        // 204 counts as success; 251, 301 and 404 do not.
        return statusCode >= 200 && statusCode <= 250;
    }

    public static ArrayList<HttpResponse> getAllPages(String url, Hashtable<String, String> headers, String apiKey){
        ArrayList<HttpResponse> responses = new ArrayList<HttpResponse>();
        // Every fetched page is kept, failed ones too; the loop stops when a response has no
        // "Page-Next" header or its value is the text "null", so a first page pointing to a second
        // that has no such header gives two responses.
        while (true) {
            HttpResponse httpResponse = HttpUtils.httpGet(url, headers, apiKey);
            responses.add(httpResponse);
            if (httpResponse.hasHeader("Page-Next")) {
                url = httpResponse.getHeader("Page-Next");
                if(url == null || url.equals("null")) {
                    break;
                }
            } else {
                break;
            }
        }

        return responses;
    }








}
