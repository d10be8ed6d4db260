package com.tencent.tme.live.dialog;

import android.content.Context;
import android.graphics.Color;

import com.tencent.tme.live.biz.R;

/**
 * An H5 operation page drawn over the room: the page's own background only, the room shows
 * through.
 */
public class TransparentH5Dialog extends H5Dialog {

    public TransparentH5Dialog(Context context, String url) {
        super(context, url, R.style.TransparentH5Dialog);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setupWindow() {
        super.setupWindow();
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.color.tme_transparent);
        }
    }
}
