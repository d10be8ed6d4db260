package com.tencent.tme.live.shatter;

import com.tencent.tme.live.reward.operation.H5EntryView;

/**
 * Lets the H5 entry reach the room's red-packet entry.
 */
public class ShatterEntryCallback implements H5EntryView.EntryStateCallback {
    public final LiveShatterView shatterView;

    public ShatterEntryCallback(LiveShatterView shatterView) {
        this.shatterView = shatterView;
    }
}
