/*
 * Keeps one app-wide loading dialog that callers show and hide through a singleton. onResumeDialog
 * must run first to supply the context the dialog is built on. showDialog and scheduleHideDialog
 * pair up: a hide waits 300 ms on the main thread and a show arriving within that time cancels it,
 * so back-to-back requests keep one dialog. The dialog field tells whether one is showing.
 */
package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.tools.log.IMLogger;

public class WaitingDialog {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile WaitingDialog instance;
    public static int count = 0;
    public ProgressDialog dialog = null;
    /**
     * Static and set only by onResumeDialog; until then it is null, which makes showDialog do
     * nothing.
     */
    private static Context mContext;
    private static final long HIDE_DELAY_MS = 300;
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread whichever thread
     * schedules it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private WaitingDialog() {

    }

    public static WaitingDialog getInstance() {
        if (instance == null) {
            synchronized (WaitingDialog.class) {
                if (instance == null) {
                    instance = new WaitingDialog();
                }
            }
        }
        return instance;
    }

    /**
     * A dialog built on the previous context is dismissed so the next show builds one on this
     * context.
     */
    public void onResumeDialog(Context context) {
        mContext = context;
        onDestroyDialog();
    }

    public void onDestroyDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            count = 0;
        }

    }

    /**
     * Shows the dialog on the context of the last onResumeDialog, unless one is showing; a hide
     * scheduled before is called off, so a request that follows another keeps the same dialog.
     */
    public void showDialog() {
        handler.removeCallbacks(hideRunnable);
        if (mContext != null && dialog == null) {
            show();
        }
    }

    public void scheduleHideDialog() {
        handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
    }


    public void show() {
        if (dialog == null) {
            IMLogger.d("WaitingDialog is null" + mContext);
            dialog = new ProgressDialog(mContext);
            dialog.setProgress(0);
        }
        if (dialog != null) {
            // Indeterminate and not cancelable by the user; the content view is set after show,
            // once the dialog has been created.
            dialog = ProgressDialog.show(mContext, null, null, true, false);
            dialog.show();
            dialog.setContentView(R.layout.progressdialog);
        }
    }

    /**
     * Target of the delayed hide; unlike onDestroyDialog it leaves count untouched.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
