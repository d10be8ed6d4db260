/*
 * Keeps the latest mobile signal level in a static field by registering a PhoneStateListener for
 * signal strength changes with the TelephonyManager. startMobileSignalListener posts the
 * registration to the main looper, endMobileSignalListener unregisters with LISTEN_NONE, and
 * getSignalLevel returns the last stored level. Each callback reads the level by reflection,
 * through getLevel for GSM and getEvdoLevel otherwise, and stores it through setSignalLevel.
 */
package com.fenvitix.core.mobile_signal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.Method;

public class MobileSignal {
    /**
     * Set only inside the posted task and cleared by end; end needs this same instance to
     * unregister it.
     */
    private static MobileSignalStateListener mMobileSignalListener;
    /**
     * Stays -1 until the first successful callback, and keeps its last value after the listener is
     * ended.
     */
    private static int mSignalLevel = -1;

    public static int getSignalLevel() {
        return mSignalLevel;
    }

    /**
     * Returns before the listener exists, because creation and registration run later on the main
     * thread; the outer null check only avoids posting, so two quick calls can both post a task.
     */
    public static void startMobileSignalListener(Context context) {
        INTLLog.d("startMobileSignalListener");
        try {
            if (mMobileSignalListener == null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked again here, since an earlier posted task may already have
                            // created the listener.
                            if (mMobileSignalListener != null) {
                                return;
                            }
                            // The field is assigned even when context is null, and later starts
                            // then return early until end clears it.
                            mMobileSignalListener = new MobileSignalStateListener();
                            if (context != null) {
                                INTLLog.d("startMobileSignalListener 2");
                                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
                                telephonyManager.listen(mMobileSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            INTLLog.e("startMobileSignal:" + e.getMessage());
        }
    }

    /**
     * With a null context the listener is not unregistered from the TelephonyManager, but the
     * field is still cleared.
     */
    public static void endMobileSignalListener(Context context) {
        INTLLog.d("endMobileSignalListener");
        if (mMobileSignalListener == null) {
            return;
        }
        if (context != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
                // LISTEN_NONE stops delivery; the field is cleared so that a later start registers again.
                telephonyManager.listen(mMobileSignalListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                INTLLog.e("endMobileSignal:" + e.getMessage());
            }
        }
        mMobileSignalListener = null;
    }

    private static void setSignalLevel(int level) {
        mSignalLevel = level;
    }

    static class MobileSignalStateListener extends PhoneStateListener {
        public MobileSignalStateListener() {
            super();
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            INTLLog.d("startMobileSignalListener onSignalStrengthsChanged");
            if (signalStrength == null) {
                return;
            }
            try {
                // If the reflective lookup or call throws, the catch below logs it and
                // mSignalLevel keeps its previous value.
                int level = 0;
                if (signalStrength.isGsm()) {
                    // The method is looked up by name at runtime, so an absent method surfaces as
                    // an exception caught below.
                    Method method = SignalStrength.class.getMethod("getLevel");
                    method.setAccessible(true);
                    level = (int) method.invoke(signalStrength);
                } else {
                    Method method = SignalStrength.class.getMethod("getEvdoLevel");
                    method.setAccessible(true);
                    level = (int) method.invoke(signalStrength);
                }
                // Clamp the reported level to at most 4
                level = level == 5 ? 4 : level;
                // For example a reading of 5 is stored as 4 and a reading of 3 stays 3; other
                // values pass through unchanged.
                INTLLog.d("onSignalStrengthsChanged level is " + level);
                setSignalLevel(level);
            } catch (Exception e) {
                INTLLog.w("MobileSignalState:" + e.getMessage());
            }
        }
    }
}
