package com.tencent.tme.live.framework.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's web view: pages open inside it, with JavaScript on.
 */
public class TMEWebView extends WebView {
    public TMEWebView(Context context) {
        this(context, null);
    }

    public TMEWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    /** Stops loading and frees the page. */
    public void finish() {
        stopLoading();
        loadUrl("about:blank");
        destroy();
    }
}
