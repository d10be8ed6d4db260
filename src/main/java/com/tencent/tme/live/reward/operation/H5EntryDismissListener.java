/*
 * Undoes what H5EntryView.showH5Dialog did once its H5 dialog closes. For an opaque dialog it
 * re-enables the shatter view's entries and shows them again; a transparent dialog never hid them,
 * so nothing is restored.
 */
package com.tencent.tme.live.reward.operation;

import android.content.DialogInterface;

import com.tencent.tme.live.shatter.LiveShatterView;
import com.tencent.tme.live.shatter.ShatterShowCallback;

public class H5EntryDismissListener implements DialogInterface.OnDismissListener {
    public final H5EntryView entryView;
    public final boolean bgTransparent;

    public H5EntryDismissListener(H5EntryView entryView, boolean bgTransparent) {
        this.entryView = entryView;
        this.bgTransparent = bgTransparent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the reference makes the next showH5Dialog call build a fresh dialog with a
        // freshly read transparency flag.
        entryView.dialog = null;
        if (entryView.showStateCallback != null) {
            ShatterShowCallback callback = (ShatterShowCallback) entryView.showStateCallback;
            //非透明弹窗关闭后恢复展示
            if (!bgTransparent) {
                LiveShatterView shatterView = callback.shatterView;
                shatterView.showAllowed = true;
                shatterView.showEntries();
            }
        }
    }
}
