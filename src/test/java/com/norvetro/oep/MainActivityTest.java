/*
 * Tests MainActivity's start-up and navigation under Robolectric against a local ElectoralServer.
 * The server's /config and /signature URLs are written into static Constants fields. Start-up is
 * checked through the default SharedPreferences: the stored config and token, a toast only when
 * the served version differs, and the stored country code that chooses between the logo and the
 * external block. Other tests drive the drawer menu items and the Up/back pair. serve can replace
 * the server in the middle of a test, so the fields always point at the running one.
 */
package com.norvetro.oep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.norvetro.oep.stubs.ElectoralServer;
import com.norvetro.oep.ui.MainActivity;
import com.norvetro.oep.ui.fragments.AboutFragmentFactory;
import com.norvetro.oep.ui.fragments.JuryFragment;
import com.norvetro.oep.ui.fragments.PrimariasFragment;
import com.norvetro.oep.ui.fragments.QueryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ElectoralServer server;

    @Before
    public void setUp() throws Exception {
        // server is still null here, so serve only starts this one.
        serve(new ElectoralServer());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * The Constants fields are static and outlive any activity, so each swap rewrites them.
     * Otherwise screens built after the swap would still call the stopped server.
     */
    private void serve(ElectoralServer s) throws Exception {
        if (server != null) server.stop();
        server = s.start();
        Constants.CONFIG_URL = server.url("/config");
        Constants.SIGNATURE_URL = server.url("/signature");
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String pref(String key) {
        return prefs().getString(key, null);
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Starts the main screen and waits until both start-up answers (config, token) are stored.
    private static void startAndAwaitAnswers() throws Exception {
        // Cleared first so the wait below cannot be satisfied by values left from an earlier
        // start; the second start in the first test would otherwise return at once with the old
        // config.
        prefs().edit().clear().commit();
        main();
        // Polls for up to 5 seconds, idling the main looper every 20 ms so results from background
        // work get delivered. It stops as soon as both keys are stored, or quietly on timeout,
        // leaving the assertions to fail.
        for (long end = System.currentTimeMillis() + 5000; (pref(Constants.CONFIG_KEY_NAME) == null
                || pref("token") == null) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void startUpStoresConfigAndTokenAndTellsOfANewVersionOnly() throws Exception {
        // Read while the file is untouched; the replace below matches only the exact spacing
        // "version": "2" found in it.
        String data = Files.readString(Path.of("stubs", "electoral-data.json"));
        startAndAwaitAnswers();
        // The stored config has no space after the colon, so it is not the file's text verbatim.
        assertTrue(pref(Constants.CONFIG_KEY_NAME).contains("\"version\":\"2\""));
        // The stored token must be one the running server reports as issued, not merely a
        // non-empty value.
        assertTrue(server.issued(pref("token")));
        assertEquals("Hay una nueva version de la aplicacion, actualicela.", ShadowToast.getTextOfLatestToast());

        // The second server serves a copy whose version is "1".
        Path same = Files.createTempFile("electoral", ".json");
        Files.writeString(same, data.replace("\"version\": \"2\"", "\"version\": \"1\""));
        serve(new ElectoralServer(same));
        Files.delete(same);
        // Reset so the later null check sees only toasts raised by this second start.
        ShadowToast.reset();
        startAndAwaitAnswers();
        assertTrue(pref(Constants.CONFIG_KEY_NAME).contains("\"version\":\"1\""));
        assertTrue(server.issued(pref("token")));
        assertNull("same version: nothing shown", ShadowToast.getLatestToast());

        // an answer that is not JSON is kept and tells nothing
        main().onSuccess2("<html>mantenimiento</html>", 200);
        assertEquals("<html>mantenimiento</html>", pref(Constants.CONFIG_KEY_NAME));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void networkCountryPicksLogoOrExternalBlock() {
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The network country is given in lower case; the stored pref is its upper-case form.
        shadowOf(phone).setNetworkCountryIso("bo");
        MainActivity main = main();
        assertEquals("BO", pref("country"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgLogo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.blockExternal).getVisibility());

        shadowOf(phone).setNetworkCountryIso("ar");
        main = main();
        assertEquals("AR", pref("country"));
        assertEquals(View.GONE, main.findViewById(R.id.imgLogo).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.blockExternal).getVisibility());
    }

    @Test
    public void drawerItemsOpenPagesOrScreens() {
        MainActivity main = main();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // These items start an ACTION_VIEW intent, and each URL must contain the word at the same
        // index.
        int[] links = {R.id.nav_anula, R.id.nav_renun, R.id.nav_padron, R.id.nav_formdef};
        String[] words = {"ANULACION", "RENUNCIA", "padron", "Fallecidos"};
        for (int i = 0; i < links.length; i++) {
            nav.getMenu().performIdentifierAction(links[i], 0);
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertTrue(sent.getDataString(), sent.getDataString().contains(words[i]));
        }
        int[] items = {R.id.nav_primarias, R.id.nav_about, R.id.procedimiento, R.id.nav_query};
        Class<?>[] shown = {PrimariasFragment.class, AboutFragmentFactory.AboutFragment.class,
                JuryFragment.class, QueryFragment.class};
        // These items swap the fragment in R.id.container; the looper idle runs the commit before
        // the check.
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            ShadowLooper.idleMainLooper();
            assertEquals(shown[i], main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            if (items[i] == R.id.nav_about) {
                assertEquals(main.getString(R.string.app_name), main.<TextView>findViewById(R.id.txtAppName).getText().toString());
                assertEquals("1.0", main.<TextView>findViewById(R.id.txtVersion).getText().toString());
            }
        }
        // After four switches only one fragment remains, so each item replaces the previous
        // fragment rather than adding one.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        nav.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void upOpensTheDrawerAndBackClosesIt() {
        MainActivity main = main();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Up is consumed (returns true) and opens the drawer instead of leaving the screen.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back closes it and leaves the activity running.
        main.onBackPressed();
        settle(drawer);
        assertTrue(!drawer.isDrawerOpen(GravityCompat.START) && !main.isFinishing());
    }

    // Nothing draws here, so computeScroll stands in for the frame that moves the drawer.
    private static void settle(DrawerLayout drawer) {
        // The timed idle runs delayed drawer work; computeScroll advances the drawer's scroll, and
        // the last idle runs whatever that posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        ShadowLooper.idleMainLooper();
    }
}
