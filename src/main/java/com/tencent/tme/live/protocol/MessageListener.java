/*
 * Callback interface for receiving a ProtocolPacket.
 */
package com.tencent.tme.live.protocol;

import com.tencent.tme.live.packet.ProtocolPacket;

public interface MessageListener {

    void onMessage(ProtocolPacket packet);

}
