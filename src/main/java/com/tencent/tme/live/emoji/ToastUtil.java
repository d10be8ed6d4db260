/*
 * Shows a short, centred toast with a local background image, using the activity on top of
 * ActivityStack. A single Toast object is kept in a static field and reused, while each call
 * builds a fresh TextView and replaces the toast's view.
 */
package com.tencent.tme.live.emoji;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.sdk.ActivityStack;
import com.tencent.tme.live.util2.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ToastUtil {

    public static Toast toast = null;

    public static void showToast(String message) {
        Stack<WeakReference<Activity>> activityStack = ActivityStack.activities;
        Activity activeActivity;
        // With no activity on the stack, or with the top one already collected, nothing is shown
        // and the message is dropped.
        if (activityStack.isEmpty()) {
            activeActivity = null;
        } else {
            activeActivity = activityStack.peek().get();
        }
        if (activeActivity != null) {
            if (toast == null) {
                // Built from the application context, so the reused toast holds no reference to an
                // activity.
                toast = new Toast(activeActivity.getApplicationContext());
            }
            TextView toastView = new TextView(activeActivity);
            int paddingHor = DensityUtils.dpToPx(activeActivity, 10f);
            int paddingVer = DensityUtils.dpToPx(activeActivity, 5f);
            // The background comes from a local file named by the string resource; if the file is
            // missing, the text has no background.
            ImageLoaderUtil.setBackgroundResource(R.string.chat_background_message, toastView);
            toastView.setGravity(Gravity.CENTER);
            toastView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
            // The one-argument setTextSize takes sp, unlike the dp paddings converted above.
            toastView.setTextSize(11f);
            toastView.setTextColor(activeActivity.getResources().getColor(R.color.tme_live_label_color));
            toastView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            toastView.setText(message);
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
