package com.tencent.tme.live.danmu;

import com.tencent.tme.live.room.RoomController;

/**
 * Lets the danmaku settings panel reach the room's danmaku view.
 */
public class DanmuSettingCallback implements DanmuSettingView.SettingCallback {
    public final RoomController outer;

    public DanmuSettingCallback(RoomController outer) {
        this.outer = outer;
    }
}
