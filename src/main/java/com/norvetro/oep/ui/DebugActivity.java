/*
 * Shows, in a WebView, the HTML string the launching intent carries under
 * Constants.DEBUG_HTML_KEY.
 */
package com.norvetro.oep.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.norvetro.oep.Constants;
import com.norvetro.oep.R;

/**
 * Shows the HTML handed in under DEBUG_HTML_KEY.
 */
public class DebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_debug);

        // getStringExtra returns null when the intent has no such extra.
        String html = getIntent().getStringExtra(Constants.DEBUG_HTML_KEY);

        WebView webView = (WebView) findViewById(R.id.webView);
        // The string is loaded directly with an explicit UTF-8 charset; relative links have no
        // base URL to resolve against.
        webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
    }
}
