/*
 * A tab image that a touch can select but never deselect; the listener receives the view id and
 * the new state on each real change.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TMETabView extends TMEBaseImageView {

    public interface OnTabCheckChangeListener {
        void onCheckChanged(int viewId, boolean isChecked);
    }

    public OnTabCheckChangeListener listener;

    public TMETabView(Context context) {
        super(context);
    }

    public TMETabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMETabView(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Acts only on finger lift and consumes every event.
     */
    @Override
    public boolean handleTouch(View view, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {

            // An already active tab (state 1) ignores the tap, so deselection happens only through
            // a setCheck(false) call from code.
            if (state == 1)
                return true;

            setCheck(true);
        }
        return true;
    }

    /**
     * Returns early when the state is unchanged, so the listener is never notified twice for the
     * same state.
     */
    public void setCheck(boolean active) {
        if (this.active == active) {
            return;
        }

        applyUris(defaultUri, activeUri, active);

        if (listener != null) {
            listener.onCheckChanged(getId(), active);
        }
    }

    public void setOnCheckChangeListener(OnTabCheckChangeListener listener) {
        this.listener = listener;
    }

}
