/*
 * Hosts a WebView on the address passed in the intent and checks each navigation. The first
 * navigation that carries the token pair, or a denied flag, ends the activity with the values as
 * result extras. A failed main-page load ends it with RESULT_FIRST_USER and the error text.
 */
package com.fenvitix.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the Twitter web login page. The page ends on an address whose query holds oauth_token,
 * oauth_token_secret, user_id and screen_name, or "denied" when the user refused.
 */
public class TwitterWebLoginActivity extends Activity {
    /**
     * Intent extra holding the address that onCreate loads unchanged.
     */
    static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the final address itself; other
                // addresses return false and load normally.
                return finishOn(request.getUrl());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed images or scripts inside the page are ignored; only a page that fails to
                // load ends the login.
                if (request.isForMainFrame()) {
                    finishWith(RESULT_FIRST_USER, new Intent().putExtra("error", String.valueOf(error.getDescription())));
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    private boolean finishOn(Uri uri) {
        if (uri.getQueryParameter("denied") != null) {
            finishWith(RESULT_CANCELED, new Intent().putExtra("error", "denied"));
            return true;
        }
        // Pages without both tokens keep loading; user_id and screen_name are copied even when
        // absent, as null extras.
        if (uri.getQueryParameter("oauth_token") == null || uri.getQueryParameter("oauth_token_secret") == null) {
            return false;
        }
        Intent data = new Intent();
        for (String key : new String[]{"oauth_token", "oauth_token_secret", "user_id", "screen_name"}) {
            data.putExtra(key, uri.getQueryParameter(key));
        }
        finishWith(RESULT_OK, data);
        return true;
    }

    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
