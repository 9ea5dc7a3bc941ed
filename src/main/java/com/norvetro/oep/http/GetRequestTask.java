package com.norvetro.oep.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Subclasses supply onSuccess/onFailure; the request runs off the main thread and the callbacks
 * run in onPostExecute on the UI thread.
 */
public abstract class GetRequestTask extends AsyncTask {

    private String TAG = GetRequestTask.class.getSimpleName();
    private String url;
    private int statusCode = 0;
    private String token = null;

    public abstract void onSuccess(String response, int resultCode);

    public abstract void onFailure(String response, int errorCode);

    /*
    * The headers hashTable contains the Headers that are added to the request.
    */
    private Hashtable<String, String> headers = new Hashtable<>();

    /*
    * Timeout for dropping connection (in milliseconds )
    */
    int timeout = 2500;

    /*
    Returns the StatusCode for the current object
    */
    public int getStatusCode(){ return statusCode; }

    /*
    ReadStream() is responsible for grabbing the body of a network request.
    The object is returned as a String, and can be used with
    HttpUtils.parseArray() to return a JSONArray.
    */
    public String readStream(InputStream inputStream) {
        // An answer without a body has no stream; its body is empty.
        if (inputStream == null) return "";
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        StringBuilder response = new StringBuilder();
        String line;

        try {
            // readLine strips line endings, so every line, including the last, gets a single "\n"
            // back; "a\r\nb" becomes "a\nb\n".
            while ((line = bufferedReader.readLine()) != null) {
                response.append(line);
                response.append("\n");
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure yields "" rather than null, so handleResult still reports it by
            // status code instead of as a 404.
            return "";
        }
        return response.toString();
    }

    protected String sendGet (String ...params){
        HttpURLConnection urlConnection = null;
        try {
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            // Only the read timeout is set; the connect phase uses the connection's default.
            urlConnection.setReadTimeout(timeout);
            urlConnection.setRequestMethod("GET");
            // The token header is set before the custom headers, so a custom "Authorization" entry
            // replaces it.
            if (this.token != null){
                urlConnection.setRequestProperty ("Authorization", "Token " + this.token);
            }
            if (headers.size() > 0){
                for(String name: headers.keySet()){
                    String value = headers.get(name);
                    urlConnection.setRequestProperty(name, value);
                }
            }
            urlConnection.setDoInput(true);
            urlConnection.connect();
            // statusCode is stored before the body is read, so isSuccess() picks the stream and
            // handleResult later sees the same code.
            statusCode = urlConnection.getResponseCode();
            if (isSuccess()) {
                return readStream(urlConnection.getInputStream());
            } else {
                // Non-success responses put their body on the error stream; getInputStream would
                // throw for them.
                return readStream(urlConnection.getErrorStream());
            }
        } catch (IOException e) {

            Log.e(TAG, "Exception --------->>>>: " + e.getMessage());
            e.printStackTrace();
            // Null marks a transport failure; handleResult turns it into onFailure("", 404).
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /*
     * A null result (failed request) is reported as a 404 failure.
     */
    protected void handleResult(String result) {
        if (result == null) {
            onFailure("", 404);
            return;
        }
        if (isSuccess()) {
            onSuccess(result, getStatusCode());
        } else {
            onFailure(result, getStatusCode());
        }
    }

    /*
    * Check if status is between 200 and 250
    */
    public boolean isSuccess() {
        // The range is inclusive at both ends, so 250 counts as success and 251 does not.
        return getStatusCode() >= 200 && getStatusCode() <= 250;
    }

    // Constructors
    public GetRequestTask(String targetUrl) {
        this.url = targetUrl;
    }

    @Override
    protected Object doInBackground(Object[] strings) {
        // The params are passed on but sendGet only uses the url given to the constructor.
        return sendGet(Arrays.copyOf(strings, strings.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }
}
