/*
 * Supplies the status bar height in pixels and puts a window into fullscreen immersive mode. The
 * height is computed once and cached in a static field. It tries the platform dimen resource
 * first, then the internal resource class through reflection, then a 25 dp estimate. setImmersive
 * sets fullscreen flags according to SDK level and can reapply them when the system bars come
 * back.
 */
package com.tencent.tme.live.systemui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.tme.live.device.DeviceInfo;

import java.lang.reflect.Field;

/**
 * @brief 和状态栏相关的工具类
 */
public class StatusBarUtils {
    /**
     * -1 means not yet computed; any other value is returned unchanged on later calls, even for a
     * different Context.
     */
    public static int statusBarHeight = -1;
    
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight != -1) return statusBarHeight;
        Resources resources = context.getResources();
        
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        // Reached only when the public dimen resource was not found. The finally block keeps -1
        // when reflection fails, so the 25 dp fallback below applies.
        if (statusBarHeight < 0) {
            int height = -1;
            try {
                Class<?> cl = Class.forName("com.android.internal.R$dimen");
                Object dimen = cl.newInstance();
                Field field = cl.getField("status_bar_height");
                int heightResId = Integer.parseInt(field.get(dimen).toString());
                height = context.getResources().getDimensionPixelSize(heightResId);
            } catch (Exception e) {
            } finally{
                statusBarHeight = height;
            }
        }
        if (statusBarHeight < 0) {
            // Converts 25 dp to pixels with rounding: at density 3.0 this gives 25 * 3 + 0.5 =
            // 75.5, which is cast to 75.
            statusBarHeight = (int) (25 * resources.getDisplayMetrics().density + 0.5f);
        }
        return statusBarHeight;
    }

    /**
     * FLAG_FULLSCREEN is set on every SDK level. The layout and hide flags need API 16 and sticky
     * immersive mode needs API 19; below API 16 the visibility value stays 0.
     */
    public static void setImmersive(final Window window, boolean hideNavigationBar) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        
        window.setAttributes(params);
        
        int systemUiVisibility = 0;
        
        if (DeviceInfo.sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (DeviceInfo.sdkInt >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibility |= (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        
        if (hideNavigationBar) {
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Visibility 0 means the bars are shown again. Immersive mode is reapplied
                    // with hideNavigationBar false, so no further listener is registered while
                    // this one stays installed.
                    if (visibility == 0) {
                        setImmersive(window, false);
                    }
                }
            });
        }
    }
}
