/*
 * Huawei notch handling through reflection on the vendor classes HwNotchSizeUtil and
 * LayoutParamsEx, so the code still loads where they are absent. hasNotch gates both other
 * methods: getStatusBarHeight reads the notch size only when a notch is reported, and apply adds
 * the vendor layout flag only then. Each reflective failure is caught and becomes a default value
 * (false or 0) or a log line instead of an exception.
 */
package com.tencent.tme.live.notch;

import android.view.Window;
import android.view.WindowManager;

import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.statusbar.StatusBarAdapter;
import com.tencent.tme.live.statusbar.StatusBarCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 华为刘海屏适配
 */
public class HuaweiNotchProvider extends StatusBarAdapter {
    @Override
    public boolean hasNotch(Window window) {
        // Stays false on any failure, because every catch branch below only logs or does nothing.
        boolean ret = false;
        try {
            ClassLoader cl = window.getContext().getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            TmeLog.debug("b", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            TmeLog.debug("b", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            TmeLog.debug("b", "hasNotchInScreen Exception");
        } catch (Throwable e) {
        }
        return ret;
    }

    @Override
    public int getStatusBarHeight(Window window) {
        //如果刘海屏未启用则视为普通status bar适配
        if (!hasNotch(window)){
            return 0;
        }
        // This default keeps ret[1] readable when reflection fails, giving 0.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = window.getContext().getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) getNotchSize.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (Exception e) {
        } catch (Throwable e) {
        }

        // The second element of the returned array is used as the height; for example, {320, 80}
        // returns 80.
        return ret[1];
    }

    @Override
    public void apply(Window window, StatusBarCallback statusBarCallback) {
        super.apply(window, statusBarCallback);
        // The vendor flag is added only when a notch is reported; otherwise only the base setup
        // runs.
        if (hasNotch(window)){
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            try {
                Class<?> cl = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Constructor con = cl.getConstructor(WindowManager.LayoutParams.class);
                // The wrapper is constructed around the same LayoutParams instance that
                // getAttributes returned.
                Object layoutParamsEx = con.newInstance(layoutParams);
                Method addHwFlags = cl.getMethod("addHwFlags", int.class);
                // Huawei flag that lets the window extend into the notch area
                addHwFlags.invoke(layoutParamsEx, 0x00010000);
            } catch (ClassNotFoundException e) {
                // Every reflective failure only logs, and the window keeps whatever the base apply
                // set.
                TmeLog.error("test", "hw add notch screen flag api error", null);
            } catch (NoSuchMethodException e) {
                TmeLog.error("test", "hw add notch screen flag api error", null);
            } catch (IllegalAccessException e) {
                TmeLog.error("test", "hw add notch screen flag api error", null);
            } catch (InstantiationException e) {
                TmeLog.error("test", "hw add notch screen flag api error", null);
            } catch (InvocationTargetException e) {
                TmeLog.error("test", "hw add notch screen flag api error", null);
            } catch (Exception e) {
                TmeLog.error("test", "other Exception", null);
            }
        }
    }
}
