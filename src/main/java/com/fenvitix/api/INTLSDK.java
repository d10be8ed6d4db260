/*
 * Starts up the SDK from the host Activity, then forwards that Activity's callbacks to a shared
 * LifeCycleManager. initialize caches the Activity and may load the native INTLCore library. It
 * then sets up config, device info, the display cutout, optional local notifications and parental
 * guidance. On its first run it also builds the manager, registers the native, network,
 * config-named and optional scheme observers, and dispatches onCreate. onActivityResult,
 * onNewIntent and onRequestPermissionsResult do nothing until that manager exists, and the nested
 * empty subclasses expose each module under the INTLSDK name.
 */
package com.fenvitix.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvitix.SchemeLifeCycleObserver;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.compliance.INTLCompliance;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.api.dir.INTLDir;
import com.fenvitix.api.friend.INTLFriend;
import com.fenvitix.api.group.INTLGroup;
import com.fenvitix.api.lbs.INTLLBS;
import com.fenvitix.api.notice.INTLNotice;
import com.fenvitix.api.permission.INTLPermission;
import com.fenvitix.api.pgna.PGNAAdapter;
import com.fenvitix.api.push.INTLPush;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.api.update.INTLUpdate;
import com.fenvitix.api.webview.INTLWebView;
import com.fenvitix.core.compliance.INTLParentalGuidance;
import com.fenvitix.core.cutout.DisplayCutoutManager;
import com.fenvitix.core.device_info.DeviceInfoHolder;
import com.fenvitix.core.dns.NetworkLifeCycleCallback;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.core.lifecycle.LifeCycleManager;
import com.fenvitix.core.lifecycle.LifeCycleNative;
import com.fenvitix.core.push.LocalNotificationManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.foundation.Singleton;
import com.fenvitix.tools.INTLModules;

public class INTLSDK {
    /**
     * Passed to System.loadLibrary, which resolves it to libINTLCore.so on Android, and also used
     * in the load log lines.
     */
    private static String SO_NAME = "INTLCore";
    private static DisplayCutoutManager mDisplayCutout;
    /**
     * Becomes true after preLifeCycleMonitor handles a config name without an exception, and false
     * if one throws, so the last name processed decides whether later calls skip registration.
     */
    private static boolean mIsPreRegisterLoaded;
    /**
     * Activity last handed to initialize or preLifeCycleMonitor; volatile so other threads calling
     * getActivity see the latest write.
     */
    private static volatile Activity mActivityCached;
    /**
     * Set only through setActivityCur; while it is null, getActivityCur falls back to
     * mActivityCached.
     */
    private static Activity mActivityCur;

    // lifecycle
    private static volatile LifeCycleManager mLifeCycleManager;
    /**
     * Config key holding a comma-separated list of names, each turned into a
     * com.fenvitix.<name>LifeCycleObserver class name.
     */
    private static final  String LABEL_LIFECYCLE = "LIFECYCLE";
    /**
     * This key and LIFECYCLE_SCHEME_ENABEL are read as booleans defaulting to false, so local
     * notifications and the scheme observer stay off unless configured.
     */
    private static final String LABEL_ANDROID_LOCAL_NOTIFICATION_ENABLE = "ANDROID_LOCAL_NOTIFICATION_ENABLE";
    private static final String LABEL_LIFECYCLE_SCHEME = "LIFECYCLE_SCHEME_ENABEL";

    /**
     * Must run before the forwarding methods do anything, since they return early while the
     * lifecycle manager is null. A second call re-caches the Activity and re-runs the config,
     * cutout, notification and guidance steps, but skips the lifecycle block.
     */
    public static boolean initialize(Activity activity) {
        mActivityCached = activity;

        // NDKHelper receives the Activity before loadSO() is asked whether to load the native
        // library.
        NDKHelper.setActivity(mActivityCached);
        INTLLog.setActivity(activity);

        try {
            // The native library is loaded only when NDKHelper.loadSO() returns true; an Exception
            // or UnsatisfiedLinkError here is logged and initialization goes on without it.
            if (NDKHelper.loadSO()) {
                System.loadLibrary(SO_NAME);
                INTLLog.i(SO_NAME + ".so library is loaded");
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            INTLLog.e(SO_NAME + ".so loading failed.");
        }

        // sdk初始化集成, 初始化配置
        INTLConfig.setProjectID(activity.getPackageName());
        DeviceInfoHolder.GetInstance().Initialize(activity);

        // 刘海屏
        mDisplayCutout = Singleton.getSingleton(DisplayCutoutManager.class);
        mDisplayCutout.initialize(activity);


        boolean localNotiEnabled = INTLConfig.getConfig(LABEL_ANDROID_LOCAL_NOTIFICATION_ENABLE,  /*default*/false);
        INTLLog.i("localNotificationEnabled = " + localNotiEnabled);
        if (localNotiEnabled) {
            LocalNotificationManager notification = Singleton.getSingleton(LocalNotificationManager.class);
            notification.initialize(activity);
        }

        // 生命周期
        if (mLifeCycleManager == null) {
            // The null check above limits this block to the first initialize call that finds no
            // manager.
            mLifeCycleManager = Singleton.getSingleton(LifeCycleManager.class);
            ILifeCycle native_life_cycle = new LifeCycleNative();
            ILifeCycle net_life_cycle = new NetworkLifeCycleCallback();
            // Registration order is native, then network, then the config-named observers, then
            // the scheme observer if enabled.
            mLifeCycleManager.addActivityLifeMonitor(native_life_cycle);
            mLifeCycleManager.addActivityLifeMonitor(net_life_cycle);

            String lifeCycleArr = INTLConfig.getConfig(LABEL_LIFECYCLE, "");
            // Splitting an empty string yields one empty element, so with no LIFECYCLE value the
            // loop still runs once and looks up "com.fenvitix.LifeCycleObserver".
            String[] pre_lifecycle_loads = lifeCycleArr.split(",");

            // 注册生命周期
            preLifeCycleMonitor(activity, pre_lifecycle_loads);

            // Runs after all pre-registered observers are added and before the scheme observer and
            // the onCreate dispatch.
            mLifeCycleManager.initialize(activity);

            // A null intent is logged but is still passed to execOnCreate below.
            Intent intent = mActivityCached.getIntent();
            if (null != intent) {
                intent.getExtras();
            } else {
                INTLLog.e("intent = mActivityCached.getIntent() is null");
            }

            boolean lifecycleSchemeEnabled = INTLConfig.getConfig(LABEL_LIFECYCLE_SCHEME, false);
            // Added after mLifeCycleManager.initialize but before execOnCreate, so it is already
            // registered when onCreate is dispatched.
            if (lifecycleSchemeEnabled) {
                ILifeCycle scheme_life_cycle = new SchemeLifeCycleObserver();
                mLifeCycleManager.addActivityLifeMonitor(scheme_life_cycle);
            }

            mLifeCycleManager.execOnCreate(intent);
        }

        // A failing parental-guidance setup is only logged, and initialize still returns true.
        try {
            INTLParentalGuidance guidance = Singleton.getSingleton(INTLParentalGuidance.class);
            guidance.initialize(activity);
        }
        catch (Exception e) {
            INTLLog.e(e.getMessage());
        }

        // Returns true whenever no exception escapes; a failed native load or guidance setup does
        // not change the result.
        return true;
    }

    /**
     * This and the following empty subclasses add no members; they let callers reach each module's
     * inherited API under the INTLSDK name, e.g. INTLSDK.Config or INTLSDK.Push.
     */
    public static class Deeplink extends INTLDeepLink {
    }

    public static class Accelerator extends PGNAAdapter {
    }

    public static class Config extends INTLConfig {
    }

    public static class Update extends INTLUpdate {
    }

    public static class Tools extends INTLTools {
    }

    public static class Push extends INTLPush {
    }

    public static class LBS extends  INTLLBS {

    }

    public static class Dir extends INTLDir {

    }

    public static class Customer extends INTLCustomer {

    }

    public static class Notice extends INTLNotice {

    }

    public static class Analytics extends INTLAnalytics {

    }

    public static class Compilance extends INTLCompliance {

    }

    public static class Group extends INTLGroup {

    }

    public static class Friend extends INTLFriend {

    }

    public static class WebView extends INTLWebView {

    }

    public static class Permissin extends INTLPermission {

    }

    public static class Auth extends INTLAuth {

    }

    // 设置当前的activity
    public static void setActivityCur(Activity activity) {
        mActivityCur = activity;
    }

    public static Activity getActivityCur() {
        // Prefers the Activity set through setActivityCur and falls back to the one given to
        // initialize; if both are unset, it returns null.
        return mActivityCur == null ? mActivityCached : mActivityCur;
    }

    // 启动其他页面并获取数据
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls that arrive before initialize has built the manager are dropped, not queued; the
        // next two methods do the same.
        if (mLifeCycleManager == null) {
            return;
        }
        mLifeCycleManager.execOnActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        if (mLifeCycleManager == null) {
            return;
        }
        mLifeCycleManager.execOnNewIntent(intent);
    }

    // 权限管理, 用于requestPermissions的结果回调
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mLifeCycleManager == null) {
            return;
        }
        mLifeCycleManager.execOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // register the lifecycle observers named in the config
    private static synchronized void preLifeCycleMonitor(Activity activity, String[] localDependents) {
        // Overwrites the cached Activity even when registration is skipped below.
        mActivityCached = activity;

        //第一次加载才进行预埋装配
        if (mIsPreRegisterLoaded) {
            return;
        }

        if (null != localDependents && localDependents.length > 0) {
            for(String dependent: localDependents) {
                try {
                    // Each name becomes a class name, e.g. "Push" gives
                    // "com.fenvitix.PushLifeCycleObserver".
                    String className = String.format("com.fenvitix.%sLifeCycleObserver", dependent);
                    // getChannelInstance is asked for an ILifeCycle by class name; a null return
                    // is logged and the loop moves on to the next name.
                    ILifeCycle moduleInstance = (ILifeCycle) INTLModules.getInstance().getChannelInstance(ILifeCycle.class, className);
                    if (null != moduleInstance) {
                        mLifeCycleManager.addActivityLifeMonitor(moduleInstance);
                    }
                    else {
                        INTLLog.e("'"+ className + "' hook lifecycle error, make sure there is such class !!!");
                    }
                    // Set true even when the instance was null, so a missing class still counts as
                    // loaded; an exception resets it to false, but the loop keeps going.
                    mIsPreRegisterLoaded = true;
                }
                catch (Exception e) {
                    mIsPreRegisterLoaded = false;
                }
            }
        }
    }

    public static Activity getActivity()
    {
        return mActivityCached;
    }
}
