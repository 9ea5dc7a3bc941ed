/*
 * A bound service that gives the framework the binder of Authenticator.
 */
package com.norvetro.oep.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the authenticator to the system.
 */
public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a new, stateless Authenticator.
        return new Authenticator(this).getIBinder();
    }
}
