package com.tencent.tme.live.shatter;

import com.tencent.tme.live.reward.operation.H5EntryView;

/**
 * Lets the H5 entry hide the room's entries while its opaque dialog shows.
 */
public class ShatterShowCallback implements H5EntryView.ShowStateCallback {
    public final LiveShatterView shatterView;

    public ShatterShowCallback(LiveShatterView shatterView) {
        this.shatterView = shatterView;
    }
}
