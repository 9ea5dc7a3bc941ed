/*
 * Starts the app's three HTTP calls, one for the config, one for the signature and one for a
 * person lookup. Each call builds an anonymous Get- or PostRequestTask and starts it with
 * execute(). The answer arrives later through the task's onSuccess and onFailure overrides, which
 * cast the one stored listener to the interface of that call. The listener must therefore
 * implement every interface of the calls it makes, or the cast throws ClassCastException when the
 * answer comes.
 */
package com.norvetro.oep.request;

import com.norvetro.oep.Constants;
import com.norvetro.oep.callback.ResponseCallbacks;
import com.norvetro.oep.callback.StatusCallbacks;
import com.norvetro.oep.http.GetRequestTask;
import com.norvetro.oep.http.PostRequestTask;

import java.util.Hashtable;

/**
 * Sends the app's requests and hands each answer to the listener, which must implement the
 * callbacks of the calls it makes.
 */
public class Requester {

    /**
     * Typed as Object because one listener may serve several callback interfaces; the cast is done
     * at answer time, not here.
     */
    private Object listener;

    public Requester(Object listener) {
        this.listener = listener;
    }

    /**
     * Only the config URL is requested, with no parameters; the result goes to ResultListener's
     * onSuccess2 or onFailure2.
     */
    public void fetchData() {
        new GetRequestTask(Constants.CONFIG_URL) {
            @Override
            public void onSuccess(String response, int resultCode) {
                ((ResponseCallbacks.ResultListener) listener).onSuccess2(response, resultCode);
            }

            @Override
            public void onFailure(String response, int errorCode) {
                ((ResponseCallbacks.ResultListener) listener).onFailure2(response, errorCode);
            }
        }.execute();
    }

    public void submitSignature() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        // The only form field posted is the API key; NetworkUtils.buildQueryString-style encoding
        // is left to PostRequestTask.
        params.put("api_key", Constants.API_KEY);

        new PostRequestTask(params, Constants.SIGNATURE_URL) {
            @Override
            public void onSuccess(String response, int resultCode) {
                ((ResponseCallbacks.SignatureListener) listener).onSuccess(response, resultCode);
            }

            @Override
            public void onFailure(String result, int statusCode) {
                ((ResponseCallbacks.SignatureListener) listener).onFailure(result, statusCode);
            }
        }.execute();
    }

    /**
     * Posts the ID number and birth date as the "documento" and "nacimiento" fields. The strings
     * are sent as given, and a null value would throw in Hashtable.put.
     */
    public void submitPerson(String ci, String date) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("documento", ci);
        params.put("nacimiento", date);

        new PostRequestTask(params, Constants.PERSON_URL) {
            @Override
            public void onSuccess(String response, int resultCode) {
                ((ResponseCallbacks.PerformListener) listener).onSuccess(response, resultCode);
            }

            @Override
            public void onFailure(String result, int statusCode) {
                // Only 5xx statuses go to ErrorListener. For example, 503 calls onServerError,
                // while 404 or 400 call PerformListener.onFailure. The listener must implement
                // both interfaces.
                if (statusCode >= 500 && statusCode <= 599) {
                    ((StatusCallbacks.ErrorListener) listener).onServerError(result, statusCode);
                } else {
                    ((ResponseCallbacks.PerformListener) listener).onFailure(result, statusCode);
                }
            }
        }.execute();
    }
}
