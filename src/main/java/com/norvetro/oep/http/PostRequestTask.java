/*
 * Sends a POST request from an AsyncTask and hands the answer to subclass callbacks on the main
 * thread. doInBackground runs sendPost, which writes the form built from the constructor's params
 * table and reads back the status and body. onPostExecute passes that body to handleResult, which
 * picks onSuccess or onFailure from the status stored during sendPost. That status field is what
 * links the background step to the callback step.
 */
package com.norvetro.oep.http;

import android.os.AsyncTask;
import android.util.Log;

import com.norvetro.oep.util.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

public abstract class PostRequestTask extends AsyncTask {

    /**
     * Key/value pairs that NetworkUtils.buildQueryString turns into the request body.
     */
    private Hashtable<String, String> params;
    private String url;
    private int statusCode = 0;
    private Hashtable<String, String> headers;
    private String token = null;

    public abstract void onSuccess(String response, int resultCode);
    public int getStatusCode(){ return statusCode; }

    public String readStream(InputStream inputStream) {
        if (inputStream == null) return "";
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        StringBuilder response = new StringBuilder();
        String line;

        try {
            while ((line = bufferedReader.readLine()) != null) {
                response.append(line);
                response.append("\n");
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return response.toString();
    }

    protected String sendPost(String ...params){
        String query;
        HttpURLConnection urlConnection = null;
        try{
            // The query is built before the connection opens, so a failure here leaves
            // urlConnection null and the finally block has nothing to close.
            query = NetworkUtils.buildQueryString(this.params);
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setRequestMethod("POST");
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
            // setDoOutput must be true before getOutputStream, or the connection refuses to give a
            // stream for the body.
            urlConnection.setDoOutput(true);

            // Writing and closing the body before asking for the response code keeps the body in
            // the request; getOutputStream has already connected, so the connect call below
            // changes nothing.
            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            os.write(query.getBytes());
            os.flush();
            os.close();

            urlConnection.connect();
            statusCode = urlConnection.getResponseCode();
            if (isSuccess()){
                return readStream(urlConnection.getInputStream());
            } else {
                return readStream(urlConnection.getErrorStream());
            }
        } catch (IOException e) {
            Log.e("PostRequest", "Exception -->>>>: " + e.getMessage());
            e.printStackTrace();
            // Returning null lets handleResult still run; when the exception happens before the
            // status is read, statusCode is still 0 and onFailure gets null with code 0.
            return null;
        } finally {
            if (urlConnection != null){
                urlConnection.disconnect();
            }
        }
    }

    protected void handleResult(String result){
        // The same 200 to 250 range as isSuccess decides the callback; the body goes unchanged to
        // either one and may be "" when the answer has no body.
        if (getStatusCode() >= 200 && getStatusCode() <= 250) {
            onSuccess(result, getStatusCode());
        } else {
            onFailure(result, getStatusCode());
        }
    }

    public abstract void onFailure (String result, int statusCode);

    public boolean isSuccess() {
        return getStatusCode() >= 200 && getStatusCode() <= 250;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Copying into a String array throws if an argument is not a String; sendPost takes its
        // data from the params table, not from these arguments.
        return sendPost(Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }

    /**
     * The headers table starts empty, so sendPost sets no extra request properties unless entries
     * are added to it.
     */
    public PostRequestTask(Hashtable<String, String> params, String targetUrl) {
        this.params = params;
        this.url = targetUrl;
        this.headers = new Hashtable<>();
    }
}
