package com.norvetro.oep.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norvetro.oep.Constants;
import com.norvetro.oep.R;
import com.norvetro.oep.ui.fragments.GuideFragment;
import com.norvetro.oep.ui.views.SuperToolbar;

/**
 * Hosts the guide fragment in mode 7 under a transparent, untitled toolbar whose Up button closes
 * the screen.
 */
public class ReferendumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_container);

        SuperToolbar toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        toolbar.setItemColor(Color.BLACK);
        setSupportActionBar(toolbar);

        // Color 0 makes the bar fully transparent, so the fragment shows through under the black
        // toolbar items.
        getSupportActionBar().a(new ColorDrawable(0));
        getSupportActionBar().a("");
        getSupportActionBar().a(true);

        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        // GuideFragment reads this mode from its arguments. Other screens may show the same
        // fragment with other modes.
        args.putInt(Constants.EXTRA_MODE, 7);
        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .a(R.id.container, fragment)
                .a();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up finishes this activity instead of navigating to a parent.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

}
