/*
 * Shows user messages as long toasts. Info and error messages are shown the same way.
 */
package com.norvetro.oep.ui.helper;

import android.app.Activity;
import android.widget.Toast;

/**
 * Tells the user a message with a long toast.
 */
public class Messenger {

    /**
     * The activity serves as the toast's context; a Messenger lives as long as the screen that
     * created it.
     */
    private Activity activity;

    public Messenger(Activity activity) {
        this.activity = activity;
    }

    public void showInfo(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void showError(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
