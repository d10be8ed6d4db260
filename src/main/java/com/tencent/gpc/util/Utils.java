package com.tencent.gpc.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Helpers of the live library: permissions, the network type and resources looked up by name.
 * init(Context) must run first.
 */
public class Utils {

    public enum NetworkType {
        NONE,
        WIFI,
        MOBILE_2G,
        MOBILE_3G,
        MOBILE_4G,
        UNKNOWN,
    }

    private static Context sContext = null;

    public static void init(Context ctx) {
        sContext = ctx.getApplicationContext();
    }

    public static boolean permissionGranted(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean permissionGranted(String permission) {
        return sContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the user refused the permission but may still be asked again; false once the user
     * chose "don't ask again".
     */
    public static boolean permissionDenied(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** The answer comes to the activity's onRequestPermissionsResult with reqCode. */
    public static void requestPermission(Activity activity, String permission, int reqCode) {
        activity.requestPermissions(new String[]{permission}, reqCode);
    }

    public static NetworkType getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.UNKNOWN;
        }
    }

    /** A dimension resource of the given name in pixels, 0 if there is none. */
    public static int getDp(String dimenName) {
        int id = sContext.getResources().getIdentifier(dimenName, "dimen", sContext.getPackageName());
        return id == 0 ? 0 : sContext.getResources().getDimensionPixelSize(id);
    }

    /** A string resource of the given name, null if there is none. */
    public static String getString(String name) {
        int id = sContext.getResources().getIdentifier(name, "string", sContext.getPackageName());
        return id == 0 ? null : sContext.getString(id);
    }
}
