// The start command's runner (not a test): `mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
// Serves the stand-in electoral server, opens the app from its splash screen under Robolectric,
// prints what the main screen shows and saves its picture to target/main-screen.png.
package com.norvetro.oep.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.norvetro.oep.Constants;
import com.norvetro.oep.R;
import com.norvetro.oep.ui.MainActivity;
import com.norvetro.oep.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ElectoralServer server = new ElectoralServer().start();
        Constants.CONFIG_URL = server.url("/config");
        Constants.SIGNATURE_URL = server.url("/signature");
        Constants.PERSON_URL = server.url("/person");
        Constants.NOTIFICATIONS_URL = server.url("/notifications");
        ShadowChoreographer.setPaused(true);

        Robolectric.buildActivity(SplashActivity.class).setup();
        run(2500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        run(1500);

        System.out.println("Toolbar title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Drawer: " + menu.getItem(i).getTitle());
            if (menu.getItem(i).hasSubMenu()) {
                Menu sub = menu.getItem(i).getSubMenu();
                for (int j = 0; j < sub.size(); j++) System.out.println("Drawer:   " + sub.getItem(j).getTitle());
            }
        }
        for (int id : new int[] {R.id.txtCI, R.id.lblDay, R.id.lblMonth, R.id.lblYear, R.id.txtDateComplete, R.id.btnSignin}) {
            TextView v = (TextView) main.findViewById(id);
            System.out.println("Form " + main.getResources().getResourceEntryName(id) + ": hint=\""
                    + v.getHint() + "\" text=\"" + v.getText() + "\"");
        }

        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");

        server.stop();
        ValueAnimator.clearAllAnimations();
    }

    // Lets real time pass (the splash Timer, the app's requests) while the main looper keeps up.
    private static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
