/*
 * Shows a URL in a WebView that fills the whole dialog window, with JavaScript on and links kept
 * inside the view.
 */
package com.tencent.tme.live.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.tme.live.biz.R;

/**
 * The operation page of an H5 entry in a full-screen dialog over the live screen.
 */
public class H5Dialog extends BaseDialog {

    public WebView webView;
    public final String url;

    public H5Dialog(Context context, String url) {
        this(context, url, R.style.H5Dialog);
    }

    /**
     * Calls Dialog's setContentView(View, params) rather than BaseDialog's inflating overload, so
     * rootView and setupWindow are set here by hand; because setupWindow is overridable, a
     * subclass's override runs before that subclass's constructor body.
     */
    protected H5Dialog(Context context, String url, int themeResId) {
        super(context, themeResId);
        this.url = url;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = webView;
        setupWindow();
        webView.loadUrl(url);
    }

    @Override
    public void setupWindow() {
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Only stops loading; the WebView is not destroyed here.
     */
    @Override
    public void dismiss() {
        if (webView != null) {
            webView.stopLoading();
        }
        super.dismiss();
    }
}
