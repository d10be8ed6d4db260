/*
 * Callbacks for dismissing an entry and for a received packet plus sub-packet.
 */
package com.tencent.tme.live.packet;

import com.tencent.tme.live.model.RedPacketBean;

public interface EntryCallback {
    void onDismiss();

    void onRedPacketReceived(RedPacketBean redPacketBean, RedPacketBean.SubPacket subPacket);
}
