/*
 * Robolectric tests for three features: the foreground-service timeout flags, the fold-screen
 * flags read from the shared cloud config, and vendor abilities that control the frame rate.
 * VendorAbilityManager's native methods are replaced by a shadow. It appends each message it
 * receives to a static list and keeps the MFRC switch in a static field. This lets the last test
 * compare the exact sequence that reached the native side.
 */
package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ServiceInfo;

import com.belmeno.mgpa.foldscreen.cloud.FoldScreenCloudData;
import com.belmeno.mgpa.function.SharedConfig;
import com.belmeno.mgpa.superframe.SwitchState;
import com.belmeno.mgpa.superframe.VendorAbilityManager;
import com.belmeno.mgpa.superframe.VendorAbilityType;
import com.belmeno.mgpa.superframe.service.ServiceManager;
import com.belmeno.mgpa.superframe.service.VendorAbilityService;
import com.belmeno.mgpa.toolkit.util.ForegroundServiceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Job 9: foreground-service timeout flags, fold-screen cloud flags, vendor frame-rate abilities. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MgpaTest.ShadowVendorAbilityManager.class)
public class MgpaTest {
    /** The game's native side of VendorAbilityManager: records what it is sent. */
    @Implements(VendorAbilityManager.class)
    public static class ShadowVendorAbilityManager {
        /**
         * Messages in the order they reach the native side; the last test compares the whole
         * toString form of this list.
         */
        static final List<String> sent = new ArrayList<>();
        /**
         * Backs both SetMFRCState and GetMFRCState, so a state that is set can be read back.
         */
        static boolean mfrcOn;

        @Implementation
        public void Initialize(boolean logable) {
            sent.add("init " + logable);
        }

        @Implementation
        public void NotifySuperFrameInfoToGame(String json) {
            sent.add(json);
        }

        @Implementation
        public int IsSupportedMFRC() {
            // Returning 1 makes MFRC appear supported in every test.
            return 1;
        }

        @Implementation
        public int SetMFRCState(boolean enable) {
            mfrcOn = enable;
            return 0;
        }

        @Implementation
        public boolean GetMFRCState() {
            return mfrcOn;
        }

        @Implementation
        public void SetRenderFPS(int fps) {
            sent.add("fps " + fps);
        }
    }

    @Test
    public void timeoutFlagsAreSetByTheServiceTimeoutAndClearedOnResume() {
        // The flags live on a singleton, so what one call sets is seen by the later checks.
        ForegroundServiceUtil util = ForegroundServiceUtil.INSTANCE;
        util.handleServicesTimeout(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        util.handleServicesTimeout(ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION); // not watched
        assertTrue(util.checkDataSyncTimeout());
        assertFalse(util.checkMediaProcessingTimeout());
        // Setting up an activity takes it through resume, which the test expects to clear the
        // data-sync flag again.
        Robolectric.buildActivity(Activity.class).setup();
        assertFalse(util.checkDataSyncTimeout());
    }

    @Test
    public void foldScreenFlagsComeFromTheCloudConfig() throws Exception {
        // The feature switch and the config JSON are written before loadFoldScreenConfig reads
        // them. The JSON has no window-info key, so that flag is expected to be false.
        SharedConfig.INSTANCE.foldScreenOpen = true;
        SharedConfig.INSTANCE.foldScreenConfig = new JSONObject("{\"isFoldScreenDevice\":true}");
        FoldScreenCloudData.INSTANCE.loadFoldScreenConfig();
        assertTrue(FoldScreenCloudData.INSTANCE.isFeatureOpen());
        assertTrue(FoldScreenCloudData.INSTANCE.isFoldDeviceInCloud());
        assertFalse(FoldScreenCloudData.INSTANCE.isWindowInfoTrackerEnabled());
    }

    @Test
    public void abilitiesGoToTheNativeSideOrTheVendorServiceAndEventsReachTheGame() throws Exception {
        VendorAbilityManager manager = new VendorAbilityManager();
        // MTKFRC goes to the native side, so its support value is the shadow's 1.
        assertEquals(1, manager.isSupported(VendorAbilityType.MTKFRC));
        manager.setAbilityState(VendorAbilityType.MTKFRC, SwitchState.ON);
        assertEquals(SwitchState.ON.state, manager.getAbilityState(VendorAbilityType.MTKFRC));
        // This call should add "fps 120" to the list; the call for type 7 should add nothing.
        manager.setRenderFPS(VendorAbilityType.MTKFRC.type, 120);
        manager.setRenderFPS(7, 90); // only MTK FRC takes a render rate

        // Marks ability 7 as supported in ServiceManager's map, so its state is set and read
        // through the vendor service, not the native side. Ability 8 is absent and gets -1.
        ServiceManager.supported.put(7, 1);
        assertEquals(0, manager.setAbilityState(7, 1));
        assertEquals(1, manager.getAbilityState(7));
        assertEquals(-1, manager.setAbilityState(8, 1)); // not on this device
        assertEquals(0, manager.getMFRCLicense().length); // no licence without the cloud config

        // After registration, a switch-state event from the vendor service listener is expected to
        // reach the game as JSON.
        manager.registerCallbackDelegate();
        VendorAbilityService.listener.switchStateChange(VendorAbilityType.MTKFRC, 1, "fps=120");
        // Expected order: the fps call from above, then an init with logging on that comes after
        // it, then the event JSON with supported 0 and the param passed through unchanged.
        assertEquals("[fps 120, init true, {\"ability\":1,\"action\":\"SwitchStateChange\",\"supported\":0,\"switchState\":1,\"param\":\"fps=120\"}]",
                ShadowVendorAbilityManager.sent.toString());
    }
}
