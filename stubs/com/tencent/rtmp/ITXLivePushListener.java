package com.tencent.rtmp;

import android.os.Bundle;

/** Stand-in for the RTMP pusher SDK's event listener (outside SDK, a device and its server). */
public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle bundle);

    void onNetStatus(Bundle bundle);
}
