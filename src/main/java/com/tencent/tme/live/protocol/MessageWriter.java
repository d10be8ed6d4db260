/*
 * Output interface that writes a plain object, or a packet together with a WireFormat frame.
 */
package com.tencent.tme.live.protocol;

import com.tencent.tme.live.packet.ProtocolPacket;
import com.tencent.tme.live.wire.WireFormat;

public interface MessageWriter {

    void write(Object object);

    void writeFrame(WireFormat.Frame frame, ProtocolPacket message);

}
