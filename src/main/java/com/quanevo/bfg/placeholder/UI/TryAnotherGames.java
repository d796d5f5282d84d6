/*
 * An activity that shows a web page listing other games, with a button that returns to the game.
 * The page address comes from getLink, which combines fixed values with the device's country code.
 * A custom WebViewClient sends store links to whatever app handles them, and the WebView opens
 * every other link itself.
 */
package com.quanevo.bfg.placeholder.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.cc5.R;

import java.util.Locale;

public class TryAnotherGames extends Activity {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.try_another_games);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.parseColor("#223362"));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Blocks HTTP resources on HTTPS pages; the setting exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Uses a cached copy even if it is stale, and goes to the network only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Pre-rasters offscreen content to smooth scrolling; available from API 23.
            webSettings.setOffscreenPreRaster(true);
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient(){
            // Store links open in the store app instead of the WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself.
                if (url == null) return false;

                // Store URLs, by market scheme or store web address, become an ACTION_VIEW intent.
                // The method returns true even when no app can open the URL, so the WebView never
                // navigates to it.
                if (url.startsWith("market://") || url.contains("play.google.com/store")) {
                    Context context = view.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("TryAnotherGames", "No app opens " + url, e);
                    }

                    return true;
                }

                return false;
            }
        });

        webView.loadUrl(getLink());
        ImageView img = findViewById(R.id.btn_to_game);
        if (img != null) {
            img.setOnClickListener(v -> {
                Intent intent = new Intent(this, GameActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a running GameActivity in the task and finishes
                // the activities above it, this one included, instead of starting a new instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            });
        }

    }

    private String getLink() {

        // This is the country code, for example "US", though it is sent as the lang parameter.
        String language = Locale.getDefault().getCountry();
        String packageName = "com.quanevo.mr3";
        String otherGamesLink = "https://catalog.example/external/serial?";

        String[] name = packageName.split("\\.");

        // Takes the third dot-separated segment and upper-cases it, so "a.b.c" gives "C".
        String shortTitle = name[2].toUpperCase();

        StringBuilder builder = new StringBuilder();
        builder.append(otherGamesLink);
        builder.append("store=").append("android");
        builder.append("&payment_type=").append("freemium");
        builder.append("&short_title=").append(shortTitle);
        builder.append("&lang=").append(language);

        // With those values the result is the base address followed by
        // "store=android&payment_type=freemium&short_title=C&lang=US".
        return builder.toString();
    }

}
