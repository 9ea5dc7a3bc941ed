/*
 * A bound service that gives the framework the binder of the one AppSyncAdapter of the process.
 * The adapter is kept in a static field guarded by LOCK, so service instances created later reuse
 * it.
 */
package com.norvetro.oep.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync adapter to the system.
 */
public class SyncService extends Service {

    private static final Object LOCK = new Object();
    /**
     * Created in onCreate, which the framework calls before onBind, so onBind always sees it set.
     */
    private static AppSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            if (syncAdapter == null) {
                // The application context is used so the shared adapter outlives this service
                // instance.
                syncAdapter = new AppSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
