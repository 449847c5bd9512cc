/*
 * Shows the bundled about page in a WebView, with the action bar's home button enabled for up
 * navigation.
 */
package com.telvelin.everytask.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.telvelin.everytask.R;

public class AboutActivity extends BaseThemedActivity {
    private WebView aboutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        setContentView(R.layout.about);
        this.aboutView = (WebView) findViewById(R.id.webvAbout);
        aboutView.setWebViewClient(new AboutWebViewClient(this));
        // The android_asset path loads about.html from the app's assets folder.
        aboutView.loadUrl("file:///android_asset/about.html");
    }

}
