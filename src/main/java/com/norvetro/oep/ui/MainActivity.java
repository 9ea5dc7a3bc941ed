/*
 * Runs the main screen, where a navigation drawer either swaps fragments into the container or
 * opens external web pages in another app, and each destination restyles the toolbar through
 * updateToolbar. onCreate sets up the toolbar, then the drawer, then the navigation menu, which
 * puts the query fragment on screen first. It then starts two Requester calls whose replies come
 * back through the ResultListener and SignatureListener callbacks below. The reply handled in
 * onSuccess2 is compared with the installed version code, and the one handled in onSuccess is
 * handed to TokenManager. drawerToggle is created in onCreate and later used by onPostCreate,
 * onConfigurationChanged and onOptionsItemSelected.
 */
package com.norvetro.oep.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norvetro.oep.Constants;
import com.norvetro.oep.R;
import com.norvetro.oep.model.VersionInfo;
import com.norvetro.oep.callback.ResponseCallbacks;
import com.norvetro.oep.request.Requester;
import com.norvetro.oep.ui.fragments.AboutFragmentFactory;
import com.norvetro.oep.ui.fragments.JuryFragment;
import com.norvetro.oep.ui.fragments.PrimariasFragment;
import com.norvetro.oep.ui.fragments.QueryFragment;
import com.norvetro.oep.util.PreferenceStore;
import com.norvetro.oep.util.TokenManager;
import com.norvetro.oep.ui.helper.Messenger;
import com.norvetro.oep.ui.views.SuperToolbar;

public class MainActivity extends AppCompatActivity implements ResponseCallbacks.ResultListener,ResponseCallbacks.SignatureListener {

    /**
     * Log tag taken from the class's simple name, so it reads "MainActivity".
     */
    private static final String tag=MainActivity.class.getSimpleName();

    /**
     * Preference store written by onSuccess2 with the raw config reply and by onCreate with the
     * country code.
     */
    private PreferenceStore tracker;
    private PreferenceStore controller;

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    private NavigationView navigationView;

    private SuperToolbar toolbar;

    /**
     * Marks the query item checked and shows the home fragment before attaching the listener, so
     * the first screen matches the highlighted item without a selection event.
     */
    private void configureNavigation(NavigationView navigation) {
        navigation.setItemIconTintList(getResources().getColorStateList(R.color.tint_selector));
        navigation.setItemTextColor(getResources().getColorStateList(R.color.tint_selector));

        navigation.getMenu().findItem(R.id.nav_query).setChecked(true);
        showHome();

        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Ids not listed here change nothing on screen, but the item is still checked and
                // the drawer still closes below.
                switch (menuItem.getItemId()) {

                    // The four cases that open links leave the current fragment in place and hand
                    // the address to whichever app handles ACTION_VIEW.
                    case R.id.nav_anula: {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.oep.org.bo/wp-content/uploads/2018/11/FORMULARIO_ANULACION_REGISTRO_ORGANIZACIONES_POLITICAS.pdf"));
                        startActivity(intent);
                        break;
                    }
                    case R.id.nav_renun: {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.oep.org.bo/wp-content/uploads/2018/11/FORMULARIO_RENUNCIA_ORGANIZACIONES_POLITICAS.pdf"));
                        startActivity(intent);
                        break;
                    }
                    case R.id.nav_padron: {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.oep.org.bo/actualizacion-padron-electoral-2020/"));
                        startActivity(intent);
                        break;
                    }
                    case R.id.nav_formdef: {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.oep.org.bo/wp-content/uploads/2020/01/Formulario_DDJJ_Fallecidos.pdf"));
                        startActivity(intent);
                        break;
                    }
                    case R.id.nav_primarias: {
                        updateToolbar(false, Color.WHITE, null, null);
                        showFragment(new PrimariasFragment());
                        break;
                    }
                    case R.id.nav_query:
                        showHome();
                        updateToolbar(true, Color.BLACK, null, null);
                        break;
                    case R.id.nav_about:
                        showFragment(AboutFragmentFactory.create("about"));
                        updateToolbar(false, Color.WHITE, getString(R.string.nav_about), null);
                        break;
                    // Exit finishes the activity directly, without going through onBackPressed.
                    case R.id.nav_exit:
                        finish();
                        break;
                    case R.id.procedimiento:
                        updateToolbar(false, Color.WHITE, null, null);
                        showFragment(new JuryFragment());
                        break;
                }

                // Runs for every item, links and exit included; returning true tells
                // NavigationView to keep the item highlighted.
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();

                return true;
            }
        });
    }

    /**
     * The toggle listens to the drawer so the home icon follows its open and closed state; the
     * same string serves as both accessibility descriptions. This relies on the toolbar already
     * being set as the action bar in onCreate.
     */
    private void setupDrawer() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Shows the text through Messenger; onSuccess2 uses it to show the update message.
     */
    public void onStringEvent(String message) {
        new Messenger(this).showInfo(message);
    }

    /**
     * Stores the raw reply under CONFIG_KEY_NAME before parsing, so even a reply Gson rejects
     * stays saved. The versionCode is compared as a decimal string: with versionCode 12, a version
     * of "12" only logs, while "13" shows info.message. Parse and package lookup errors are only
     * printed.
     */
    @Override
    public void onSuccess2(String data, int statusCode) {
        Gson gson = new Gson();
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            int version = pInfo.versionCode;

            tracker.putString(Constants.CONFIG_KEY_NAME, data);
            VersionInfo info = gson.fromJson(data, VersionInfo.class);

            if (String.valueOf(version).equals(info.version)) {
                Log.e(tag, "WITHOUT UPDATES");
            } else {
                onStringEvent(info.message);
            }
        } catch (PackageManager.NameNotFoundException | JsonSyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * A failed reply on this channel is ignored.
     */
    @Override
    public void onFailure2(String data, int statusCode) {

    }

    /**
     * The whole response body is handed to TokenManager unparsed.
     */
    @Override
    public void onSuccess(String data, int statusCode) {
        TokenManager.storeCredentials(getBaseContext(), data);
    }

    @Override
    public void onFailure(String data, int statusCode) {

    }

    /**
     * A null title or subtitle is shown as an empty string rather than leaving the previous text.
     */
    public void updateToolbar(boolean transparent, int color, String title, String subtitle) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // Transparent lets the fragment show through behind the bar, and otherwise the bar
            // takes the primary color resource; the bar is styled only when one exists.
            bar.setBackgroundDrawable(transparent ? new ColorDrawable(Color.TRANSPARENT) : new ColorDrawable(getResources()
                    .getColor(R.color.primary)));
        }

        if (title != null) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle("");
        }

        if (subtitle != null) {
            getSupportActionBar().setSubtitle(subtitle);
        } else {
            getSupportActionBar().setSubtitle("");
        }

        // Sets the color of the toolbar's items, such as black over the transparent home screen
        // and white over the opaque bar.
        toolbar.setItemColor(color);

        setSupportActionBar(toolbar);
    }

    public void showFragment(Fragment fragment) {
        // The new fragment takes the place of the one shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * The query fragment under a transparent bar with black items and a blank title; this also
     * clears the title set in onCreate.
     */
    public void showHome(){
        updateToolbar(true, Color.BLACK, null, null);
        showFragment(new QueryFragment());
    }

    @Override
    public void onBackPressed() {
        // Back only closes an open drawer
        if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Forwarded so the toggle can update itself after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        drawerToggle.onConfigurationChanged(configuration);
    }

    /**
     * setContentView must come before any findViewById, and setSupportActionBar before any
     * getSupportActionBar call.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Requester requester = new Requester(this);
        controller=new PreferenceStore(this);
        tracker=new PreferenceStore(getBaseContext());

        setContentView(R.layout.activity_main);

        toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        toolbar.setItemColor(Color.BLACK);
        setSupportActionBar(toolbar);

        // The query screen's showHome, reached through configureNavigation a few lines later,
        // blanks this title again.
        getSupportActionBar().setTitle(R.string.activity_main);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        setupDrawer();
        // Navigation is configured only when the layout has a nav_view; without it no fragment is
        // shown at start.
        if (navigationView != null ) configureNavigation(navigationView);
        
        // Both requests start on every onCreate, and their results arrive through the listener
        // methods above.
        requester.fetchData();
        requester.submitSignature();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        // The network country ISO code, such as "bo", is stored upper-cased as "BO" under
        // "country"; an empty code is stored as an empty string.
        String country = telephonyManager.getNetworkCountryIso();
        tracker.putString("country", country.toUpperCase());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toggle handles the home press first; the android.R.id.home case below runs only when
        // the toggle does not consume it.
        if (drawerToggle.onOptionsItemSelected(menuItem)) return true;

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Syncs the toggle after state restore so the icon matches whether the drawer reopened open or
     * closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each Flurry session opened here is closed in onStop, so sessions follow the activity's
        // visible lifetime.
        FlurryAgent.onStartSession(getBaseContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getBaseContext());
    }

}
