/*
 * Shows an animated splash screen and then replaces itself with MainActivity. Four images bounce
 * in from 200 ms to about 1000 ms. When the gray image's bounce ends, the logo and description
 * become visible, and their fade-ins also run from 1000 ms to 1800 ms. A Timer opens the main
 * screen at 1800 ms, as the fades end, and onDestroy cancels that Timer.
 */
package com.norvetro.oep.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.norvetro.oep.R;
import com.norvetro.oep.sync.AppSyncAdapter;
import com.norvetro.oep.util.PreferenceStore;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    PreferenceStore tracker;
    /**
     * Kept as a field so onDestroy can cancel the pending task.
     */
    private Timer timer;

    /**
     * Finishing before starting MainActivity removes the splash from the back stack, so Back from
     * the main screen does not return here.
     */
    public void openMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_splash);

        tracker=new PreferenceStore(this);

        YoYo.with(Techniques.BounceInRight).delay(200).duration(800).playOn(findViewById(R.id.imgGreen));
        YoYo.with(Techniques.BounceInDown).delay(200).duration(800).playOn(findViewById(R.id.imgYellow));
        YoYo.with(Techniques.BounceInLeft).delay(200).duration(800).playOn(findViewById(R.id.imgRed));
        YoYo.with(Techniques.BounceInUp).delay(200).duration(800).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Fires at about 1000 ms (200 ms delay plus 800 ms duration), the same moment the
                // fade-ins below begin.
                findViewById(R.id.imgOEP).setVisibility(View.VISIBLE);
                findViewById(R.id.imgDesc).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).playOn(findViewById(R.id.imgGray));

        // A 1000 ms delay plus an 800 ms duration ends at 1800 ms, matching the timer below.
        YoYo.with(Techniques.FadeIn).delay(1000).duration(800).playOn(findViewById(R.id.imgOEP));
        YoYo.with(Techniques.FadeIn).delay(1000).duration(800).playOn(findViewById(R.id.imgDesc));

        AppSyncAdapter.ensureAccount(getBaseContext());
        
        // A new Timer starts for each onCreate, so each creation schedules its own task.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, not the UI thread. onDestroy cancels
                // it when the splash screen is left or recreated before then.
                openMain();
            }
        }, 1800);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling after the task has already run has no effect, so this is harmless once
        // MainActivity has opened.
        timer.cancel();
    }

}
