/*
 * Checks the level that MobileSignal keeps while its listener is registered: levels pushed through
 * the shadowed TelephonyManager take effect only between a start and an end. Each start is
 * followed by idling the main looper, because registration only happens once the main thread runs.
 * The second test checks that two starts made before that idle still leave a listener that a
 * single end stops.
 */
package com.fenvitix.core.mobile_signal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the cellular signal level, while the listener runs. */
@RunWith(RobolectricTestRunner.class)
public class MobileSignalTest {
    /**
     * Builds a SignalStrength whose getLevel returns the number given, so level(5) can go past the
     * top level and show the clamp.
     */
    private static SignalStrength level(final int level) {
        return new SignalStrength() {
            @Override
            public int getLevel() {
                return level;
            }

            @Override
            public boolean isGsm() {
                return true;
            }
        };
    }

    @Test
    public void followsTheSignalWhileListeningAndAgainAfterARestart() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        MobileSignal.startMobileSignalListener(context);
        // The signal change below only reaches the listener after the main looper has run its
        // registration.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony).setSignalStrength(level(5));
        assertEquals(4, MobileSignal.getSignalLevel()); // the top level is 4

        MobileSignal.endMobileSignalListener(context);
        // Once ended, the listener no longer hears changes, so the level stays at 4 instead of
        // falling to 1.
        shadowOf(telephony).setSignalStrength(level(1));
        assertEquals(4, MobileSignal.getSignalLevel());

        MobileSignal.startMobileSignalListener(context);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony).setSignalStrength(level(2));
        assertEquals(2, MobileSignal.getSignalLevel());
    }

    @Test
    public void twoStartsBeforeTheMainThreadRunsLeaveOneListener() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ending first removes any listener still registered, so this test starts with none.
        MobileSignal.endMobileSignalListener(context);
        MobileSignal.startMobileSignalListener(context);
        MobileSignal.startMobileSignalListener(context);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony).setSignalStrength(level(3));
        MobileSignal.endMobileSignalListener(context);
        // Had the second start left a second listener, it would still hear this 1 after the end;
        // the level staying at 3 shows none was left.
        shadowOf(telephony).setSignalStrength(level(1));
        assertEquals(3, MobileSignal.getSignalLevel());
    }
}
