/*
 * Checks that the SDK starts with the configured lifecycle observers and relays the activity's
 * events. Handlers placed in the observers' queues receive the activity result and destroy. The
 * native core receives the result, the permission list and the deep link. A second test puts an
 * empty core library file in place and expects initialize to succeed anyway.
 */
package com.fenvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.tools.INTLNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 1: the SDK starts and relays the game activity's events to the observers. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    @Test
    public void initializeRegistersTheConfiguredObserversAndRelaysEvents() throws Exception {
        // a name without its observer class is only logged
        Activity activity = Sdk.start("LIFECYCLE", "Google,Line,Twitter");
        assertEquals(activity, INTLSDK.getActivity());
        final List<String> seen = new ArrayList<>();
        // Both handlers use key 1. The Google handler only overrides onActivityResult, so only the
        // Twitter one records destroy.
        GoogleLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add("google " + requestCode + "/" + resultCode);
            }
        });
        TwitterLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add("twitter " + requestCode);
            }

            @Override
            public void onDestroy() {
                seen.add("twitter destroyed");
            }
        });

        INTLSDK.onActivityResult(9001, Activity.RESULT_OK, null);
        INTLSDK.onRequestPermissionsResult(5, new String[]{"android.permission.CAMERA"}, new int[]{0});
        INTLSDK.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://invite?id=7")));
        // Destroying through the controller reaches the observers, as the last expected entry
        // shows.
        Sdk.controller.destroy();

        // RESULT_OK is -1, which is why the Google entry reads 9001/-1.
        assertEquals("[google 9001/-1, twitter 9001, twitter destroyed]", seen.toString());
        assertEquals(9001, INTLNative.calls("onActivityResult").get(0).args[0]);
        // The assertion passes only if the permission array was recorded as its text form.
        assertEquals("[android.permission.CAMERA]", INTLNative.calls("onRequestPermissionsResult").get(0).args[1]);
        // the scheme observer hands the link on
        INTLNative.Call link = INTLNative.calls("receiveDeepLink").get(0);
        assertEquals("game://invite?id=7", link.args[0]);
        assertEquals("Scheme", link.args[1]);
    }

    @Test
    public void aShippedCoreLibraryThatFailsToLoadDoesNotStopTheStart() throws Exception {
        Activity activity = Sdk.start();
        File dir = new File(activity.getFilesDir(), "lib");
        dir.mkdirs();
        // An empty file cannot load as a native library, yet initialize must still return true.
        new File(dir, "libINTLCore.so").createNewFile();
        activity.getApplicationInfo().nativeLibraryDir = dir.getPath();
        assertTrue(INTLSDK.initialize(activity));
    }
}
