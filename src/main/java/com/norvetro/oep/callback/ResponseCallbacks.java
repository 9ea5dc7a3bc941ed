/*
 * Callback interfaces that Requester casts its listener to, one per kind of call. Each gets the
 * response body and HTTP status code on success or failure.
 */
package com.norvetro.oep.callback;

/**
 * Listeners for the answers of Requester's calls.
 */
public class ResponseCallbacks {

    public interface ResultListener {
        /**
         * Requester.fetchData calls onSuccess2 and onFailure2, so a listener can implement this
         * interface next to the other two without clashing method names.
         */
        void onSuccess2(String data, int statusCode);

        void onFailure2(String data, int statusCode);
    }

    public interface SignatureListener {
        void onSuccess(String data, int statusCode);

        void onFailure(String data, int statusCode);
    }

    public interface PerformListener {
        void onSuccess(String data, int statusCode);

        void onFailure(String data, int statusCode);
    }
}
