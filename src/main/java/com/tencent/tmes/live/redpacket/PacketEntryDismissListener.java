/*
 * When the dialog it is attached to closes, this listener drops the entry view's reference to that
 * dialog and, if a state callback is set, notifies it through onRefreshed.
 */
package com.tencent.tmes.live.redpacket;

import android.content.DialogInterface;

/**
 * 弹窗关闭时清除PacketEntryView持有的弹窗并回调
 */
public class PacketEntryDismissListener implements DialogInterface.OnDismissListener {
    public final PacketEntryView entryView;

    public PacketEntryDismissListener(PacketEntryView entryView) {
        this.entryView = entryView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        entryView.dialog = null;
        if (entryView.stateCallback != null) {
            entryView.stateCallback.onRefreshed();
        }
    }
}
