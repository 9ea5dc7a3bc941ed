package com.norvetro.oep.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.a.a.a.b_2;
import com.a.a.a.c_2;
import com.norvetro.oep.R;
import com.norvetro.oep.sync.AppSyncAdapter;
import com.norvetro.oep.util.PreferenceStore;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the logo animation, makes sure the sync account exists, and after 1800 ms opens the main
 * screen.
 */
public class SplashActivity extends AppCompatActivity {

    PreferenceStore tracker;

    public void openMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // finish is called before the new activity starts, so Back from the main screen does not
        // return to the splash.
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_splash);

        tracker=new PreferenceStore(this);

        // Each piece waits 200 ms and then animates for 800 ms, so they all finish at about 1000
        // ms.
        c_2.a(b_2.BounceInRight).b(200).a(800).a(findViewById(R.id.imgGreen));
        c_2.a(b_2.BounceInDown).b(200).a(800).a(findViewById(R.id.imgYellow));
        c_2.a(b_2.BounceInLeft).b(200).a(800).a(findViewById(R.id.imgRed));
        c_2.a(b_2.BounceInUp).b(200).a(800).a(new com.b.a.a_2.a_3() {
            @Override
            public void a(com.b.a.a_2 animator) {

            }

            @Override
            public void b(com.b.a.a_2 animator) {
                findViewById(R.id.imgOEP).setVisibility(View.VISIBLE);
                findViewById(R.id.imgDesc).setVisibility(View.VISIBLE);
            }

            @Override
            public void c(com.b.a.a_2 animator) {

            }
        }).a(findViewById(R.id.imgGray));

        // The fades start at 1000 ms and end at 1800 ms, which is when the timer opens the main
        // screen.
        c_2.a(b_2.FadeIn).b(1000).a(800).a(findViewById(R.id.imgOEP));
        c_2.a(b_2.FadeIn).b(1000).a(800).a(findViewById(R.id.imgDesc));

        AppSyncAdapter.ensureAccount(getBaseContext());
        
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, not the UI thread. It fires even if
                // the splash screen was left before then.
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

}
