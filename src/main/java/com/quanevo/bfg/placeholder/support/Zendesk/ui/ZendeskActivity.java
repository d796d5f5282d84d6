/*
 * Loads whatever address ZendeskManager holds into a WebView that fills the screen.
 */
package com.quanevo.bfg.placeholder.support.Zendesk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanevo.bfg.placeholder.support.Zendesk.ZendeskManager;

/**
 * Shows the help centre in a full-screen WebView. Links open inside it.
 */
public class ZendeskActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // The help pages run with JavaScript on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The address is null until ZendeskManager.init has run, so init must come before this
        // activity starts.
        webView.loadUrl(ZendeskManager.getInstance().getHelpCenterUrl());
    }
}
