/*
 * Shows one person's records in a tabbed screen whose toolbar's Up button closes it. onCreate
 * reads the person id from the launching intent and binds a FragmentTabHost to the activity's
 * fragment manager. It then registers the two tab fragment classes with shared arguments and
 * finally installs and styles the toolbar. The tab host builds each fragment from its class and
 * those arguments.
 */
package com.norvetro.oep.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.norvetro.oep.Constants;
import com.norvetro.oep.R;
import com.norvetro.oep.ui.fragments.MilitantFragment;
import com.norvetro.oep.ui.fragments.ResultFragment;
import com.norvetro.oep.ui.views.SuperToolbar;

/**
 * Two tabs, query results and militancy, both built from the same person id extra taken from the
 * launching intent.
 */
public class ResultActivity extends AppCompatActivity {

    /**
     * Kept as a field, but only onCreate uses it.
     */
    private FragmentTabHost tabHost;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_container);

        // The intent must carry extras, since getExtras is dereferenced directly; a missing key
        // gives an id of 0.
        int personId = getIntent().getExtras().getInt(Constants.PERSON_ID_KEY);
        Bundle args = new Bundle();
        // One args bundle is given to both tabs, so both fragments receive the same person id.
        args.putInt(Constants.PERSON_ID_KEY, personId);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; tab content is placed in the android.R.id.tabcontent view.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // The first tab added, tagged "Consulta", is the one selected when the screen opens.
        tabHost.addTab(tabHost.newTabSpec("Consulta").setIndicator("Consulta PEB",
                ContextCompat.getDrawable(this, R.drawable.ic_calendar)), ResultFragment.class, args);

        tabHost.addTab(tabHost.newTabSpec("Militancia").setIndicator("Militancia",
                ContextCompat.getDrawable(this, android.R.drawable.ic_lock_idle_alarm)), MilitantFragment.class, args);

        SuperToolbar toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        toolbar.setItemColor(Color.BLACK);
        setSupportActionBar(toolbar);

        // Opaque white, unlike the transparent bar in the other activities.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated shows an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Up simply finishes, returning to whichever screen launched this one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

}
