/*
 * Inflates a content layout into the dialog, keeps its root in rootView, and then calls
 * setupWindow so subclasses can size or style the window once the content exists.
 */
package com.tencent.tme.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The live screens' dialogs: a content layout inflated into the dialog, then the window set up.
 */
public class BaseDialog extends Dialog {

    public Context context;
    public View rootView;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setContentView(int layoutResId, ViewGroup.LayoutParams params) {
        // Inflated with no parent, so the layout root's own layout_* attributes are dropped;
        // params, when given, take their place.
        rootView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        if (params == null) {
            setContentView(rootView);
        } else {
            setContentView(rootView, params);
        }
        setupWindow();
    }

    public void setContentLayout(int layoutResId, ViewGroup.LayoutParams params) {
        setContentView(layoutResId, params);
    }

    /**
     * Empty hook that subclasses override to change window size or background.
     */
    public void setupWindow() {
    }
}
