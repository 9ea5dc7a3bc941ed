package com.norvetro.oep.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norvetro.oep.R;

/**
 * Tells the user that no person matched the query; the text is in the layout.
 */
public class NotFoundActivity extends AppCompatActivity {

    /**
     * No intent extras or saved state are read; the screen is only its layout.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_not_found);
    }
}
