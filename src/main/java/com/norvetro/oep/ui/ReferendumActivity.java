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
 * Hosts the guide fragment in the mode its intent carries (7 by default) under a transparent,
 * untitled toolbar whose Up button closes the screen.
 */
public class ReferendumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_container);

        SuperToolbar toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        toolbar.setItemColor(Color.BLACK);
        setSupportActionBar(toolbar);

        // A transparent bar, so the fragment shows through under the black toolbar items.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the guide.
        if (bundle == null) {
            GuideFragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            // GuideFragment reads this mode from its arguments. Other screens may show the same
            // fragment with other modes.
            args.putInt(Constants.GUIDE_PARAM_KEY, getIntent().getIntExtra(Constants.GUIDE_PARAM_KEY, 7));
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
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
