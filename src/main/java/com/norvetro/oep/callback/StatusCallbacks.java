/*
 * A single callback that Requester.submitPerson uses when the server fails with a 5xx status.
 */
package com.norvetro.oep.callback;

public class StatusCallbacks {

    public interface ErrorListener {
        void onServerError(String data, int statusCode);
    }
}
