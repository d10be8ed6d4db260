package com.fenvitix;

import android.content.Intent;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.lorriria.video.sdk.capture.ScreenRecorder;

/**
 * Hands the game activity's results to the video SDK's screen recorder, whose screen-capture
 * permission requests (100 and 101) answer there (LIFECYCLE "Video").
 */
public class VideoLifeCycleObserver implements ILifeCycle {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ScreenRecorder.getInstance().onActivityResult(INTLSDK.getActivity(), requestCode, resultCode, data);
    }
}
