/*
 * Checks the app's first screen under Robolectric against a local ElectoralServer. A splash
 * destroyed right after creation must start nothing, while a fully set-up splash must start
 * MainActivity exactly once within five seconds. That MainActivity must then show QueryFragment in
 * R.id.container with the txtCI, blockFechaNac and btnSignin views.
 */
package com.norvetro.oep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.nineoldandroids.animation.ValueAnimator;
import com.norvetro.oep.stubs.ElectoralServer;
import com.norvetro.oep.ui.MainActivity;
import com.norvetro.oep.ui.SplashActivity;
import com.norvetro.oep.ui.fragments.QueryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Created inside the test and closed in tearDown, so each run releases its socket.
     */
    private ElectoralServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Drops animations still held in nineoldandroids' static state, which outlives the
        // activities built here.
        ValueAnimator.clearAllAnimations();
    }

    @Test
    public void splashOpensMainWithTheQueryForm() throws Exception {
        server = new ElectoralServer().start();
        // Set before any activity is built, so requests made through these constants reach the
        // local server.
        Constants.CONFIG_URL = server.url("/config");
        Constants.SIGNATURE_URL = server.url("/signature");

        // a splash left at once (Back, or destroyed by a rotation) opens nothing; the next one opens main once
        Robolectric.buildActivity(SplashActivity.class).create().destroy();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // Polls for up to 5 s. The real sleep lets background threads run, idleFor runs
        // main-looper work due in the next 50 ms, and the loop ends at the first started activity.
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the splash timer opens the main screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // One more second with no further start shows that only one MainActivity was opened.
        Thread.sleep(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(QueryFragment.class, shown.getClass());
        assertNotNull(main.findViewById(R.id.txtCI));
        assertNotNull(main.findViewById(R.id.blockFechaNac));
        assertNotNull(main.findViewById(R.id.btnSignin));
    }
}
