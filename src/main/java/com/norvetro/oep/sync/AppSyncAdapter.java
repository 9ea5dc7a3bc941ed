/*
 * A sync adapter that refreshes the notifications table. ensureAccount creates the one app account
 * that the framework needs before it will sync the Contract authority, and schedules periodic
 * runs. onPerformSync then fetches all pages of the notifications endpoint and hands them to
 * NotificationStore to be saved. No extras or sync result are used.
 */
package com.norvetro.oep.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.norvetro.oep.Constants;
import com.norvetro.oep.R;
import com.norvetro.oep.dataset.Contract;
import com.norvetro.oep.http.HttpUtils;
import com.norvetro.oep.model.NotificationStore;

/**
 * Fetches every notifications page and stores it.
 */
public class AppSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * The account type the framework links to this adapter; ensureAccount checks and creates
     * accounts of this type only.
     */
    public static final String ACCOUNT_TYPE = "com.norvetro.oep.account";

    // Six hours, in seconds.
    public static final long SYNC_INTERVAL = 6 * 60 * 60;

    public AppSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Adds the app's sync account and turns its sync on, only when the account is missing.
     */
    public static void ensureAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        // Running it again once the account exists changes nothing, so it can be called at every
        // app start.
        if (accountManager.getAccountsByType(ACCOUNT_TYPE).length == 0) {
            Account account = new Account(context.getString(R.string.app_name), ACCOUNT_TYPE);
            // There is no password or user data, since the account exists only so that sync can
            // run.
            accountManager.addAccountExplicitly(account, null, null);
            ContentResolver.setIsSyncable(account, Contract.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, Contract.AUTHORITY, true);
            // addPeriodicSync takes its period in seconds, here 21600. Bundle.EMPTY means the
            // periodic runs carry no extras.
            ContentResolver.addPeriodicSync(account, Contract.AUTHORITY, Bundle.EMPTY, SYNC_INTERVAL);
        }
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // The page fetch runs on the adapter's own sync thread, so blocking network calls are
        // allowed here. Whatever getAllPages returns is passed to saveAll as is.
        NotificationStore.saveAll(getContext(),
                HttpUtils.getAllPages(Constants.NOTIFICATIONS_URL, null, Constants.API_KEY));
    }
}
