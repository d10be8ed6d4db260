/*
 * Hides the system bars so a view fills the screen and keeps them hidden, and reports whether a
 * context's Activity can still be used. Exceptions from the view calls are logged through
 * ConnectErrorLog instead of thrown.
 */
package com.tencent.tme.live.emoji;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tencent.tme.live.connect.ConnectErrorLog;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.util.LogBuilder;
import com.tencent.tme.live.util2.DensityUtils;

public class ScreenUtil {
    public static void initHideBottomBar(final View view) {
        try {
            // Devices without a navigation bar are left as they are, and no listener is
            // registered.
            if (!DensityUtils.hasNavigationBar(view.getContext())) {
                TmeLog.error("ScreenUtil", "没有虚拟键，不用做全屏设置", null);
                return;
            }
            setHideBottomBar(view);
            // The bars can come back on user interaction, so the flags are applied again each time
            // system UI visibility changes; this replaces any listener already set on the view.
            view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    TmeLog.error("ScreenUtil", "onSystemUiVisibilityChange visibility = " + visibility, null);
                    setHideBottomBar(view);
                }
            });
        } catch (Exception e) {
            ConnectErrorLog.logException(e, LogBuilder.begin("onSystemUiVisibilityChange initHideBottomBar error : "), "ScreenUtil", null);
        }
    }

    /**
     * Null counts as unavailable, as does an Activity that is finishing or destroyed; any other
     * context, such as an application context, counts as available.
     */
    public static boolean isActivityUnavailable(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return true;
            }
            if (activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public static void setHideBottomBar(View view) {
        try {
            view.setSystemUiVisibility(5894);    //设置全屏显示
        } catch (Exception e) {
            ConnectErrorLog.logException(e, LogBuilder.begin("onSystemUiVisibilityChange setHideBottomBar error : "), "BaseDialog", null);
        }
    }


}
