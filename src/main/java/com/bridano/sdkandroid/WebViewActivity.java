/*
 * Shows the landing page full-screen in a WebView with JavaScript on, handing page and title
 * events to two clients that are given this activity.
 */
package com.bridano.sdkandroid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.SdkSettings;

/**
 * Shows a campaign's landing page ("campaign" and "settings" extras), its title in the action bar.
 */
public class WebViewActivity extends AppCompatActivity {

    String pageTitle;
    Campaign landingInfo;
    SdkSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        landingInfo = (Campaign) getIntent().getSerializableExtra("campaign");
        settings = (SdkSettings) getIntent().getSerializableExtra("settings");
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageTitleWebClient(this));
        webView.setWebChromeClient(new TitleProgressChromeClient(this));
        // getUrl is the campaign's landing URL, which LandingFragment only offers to open when it
        // is non-null.
        webView.loadUrl(landingInfo.getUrl());
    }
}
