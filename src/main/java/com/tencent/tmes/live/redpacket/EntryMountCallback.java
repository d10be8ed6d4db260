/*
 * Handles the asynchronous RedPacketBean result for an entry mount. A null bean or one with an
 * empty entryPic clears the entry's mountPending flag through RedPacketEntry.setMounting and logs,
 * and any other bean is passed to mountEntryView with the stored callback.
 */
package com.tencent.tmes.live.redpacket;

import android.text.TextUtils;

import com.tencent.tme.live.core.DataCallback;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.RedPacketBean;

public class EntryMountCallback implements DataCallback<RedPacketBean> {
    public final RedPacketEntry entry;
    public final RedPacketEntry.ShowStateCallback callback;

    public EntryMountCallback(RedPacketEntry entry, RedPacketEntry.ShowStateCallback callback) {
        this.entry = entry;
        this.callback = callback;
    }

    @Override
    public void onResult(RedPacketBean packetListBean) {
        if (packetListBean == null) {
            RedPacketEntry.setMounting(this.entry, false);
            TmeLog.error("RedPacketEntry", "tryMountEntryView packetListBean is null", null);
        } else if (TextUtils.isEmpty(packetListBean.entryPic)) {
            RedPacketEntry.setMounting(this.entry, false);
            TmeLog.error("RedPacketEntry", "tryMountEntryView entryPic is empty", null);
        } else {
            // A Throwable thrown by mountEntryView is caught and only its localized message is
            // logged, so the error does not reach the caller of onResult.
            try {
                this.entry.mountEntryView(packetListBean, this.callback);
            } catch (Throwable e) {
                TmeLog.error("RedPacketEntry", e.getLocalizedMessage(), null);
            }
        }
    }
}
