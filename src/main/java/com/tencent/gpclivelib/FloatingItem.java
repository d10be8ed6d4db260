/*
 * Wraps one view in its own application window whose position is the LayoutParams x and y,
 * measured from the left top. The WindowManager and DisplayMetrics that init stores are shared by
 * every item, and mShown records whether the view is attached, so show, hide and position updates
 * touch the window manager only in the matching state.
 */
package com.tencent.gpclivelib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A view floating over the activity in a window of its own, placed by its left top corner.
 * init(Context) must run first with the activity that the windows belong to.
 */
public class FloatingItem {

    private static WindowManager sWindowManager = null;
    private static DisplayMetrics sDisplayMetrics = null;

    private View mView;
    private boolean mKeepInScreen;
    private boolean mShown = false;
    /**
     * The same LayoutParams goes to addView and every updateViewLayout, so a position set while
     * hidden applies at the next show.
     */
    private WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

    public static void init(Context ctx) {
        sWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        sDisplayMetrics = ctx.getResources().getDisplayMetrics();
    }

    /**
     * @param keepInScreen whether moving the item by an offset stops at the screen's edges
     */
    public FloatingItem(View view, boolean keepInScreen) {
        mView = view;
        mKeepInScreen = keepInScreen;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves key input and focus with the window behind the item.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public FloatingItem(View view) {
        this(view, false);
    }

    public void show() {
        if (!mShown) {
            sWindowManager.addView(mView, mParams);
            mShown = true;
        }
    }

    public void hide() {
        if (mShown) {
            sWindowManager.removeView(mView);
            mShown = false;
        }
    }

    public Point getLocation() {
        return new Point(mParams.x, mParams.y);
    }

    public void setLocation(int x, int y) {
        mParams.x = x;
        mParams.y = y;
        if (mShown) {
            sWindowManager.updateViewLayout(mView, mParams);
        }
    }

    public void setOffset(float dx, float dy) {
        // The cast truncates toward zero, so a drag of 0.9 px per call moves nothing.
        int x = mParams.x + (int) dx;
        int y = mParams.y + (int) dy;
        if (mKeepInScreen) {
            // The bound uses the view's laid-out size: a 1080 px wide screen and a 200 px view
            // allow x from 0 to 880; a view wider than the screen makes the bound negative and max
            // gives 0.
            x = Math.max(0, Math.min(x, sDisplayMetrics.widthPixels - mView.getWidth()));
            y = Math.max(0, Math.min(y, sDisplayMetrics.heightPixels - mView.getHeight()));
        }
        setLocation(x, y);
    }
}
