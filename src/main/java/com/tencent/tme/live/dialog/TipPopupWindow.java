package com.tencent.tme.live.dialog;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The tip shown above a treasure box while it is long-pressed.
 */
public class TipPopupWindow extends PopupWindow {

    public TipPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
