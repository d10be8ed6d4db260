/*
 * Access to a FileChannel together with a movable position and a size.
 */
package com.tencent.tme.live.channel;

import java.nio.channels.FileChannel;

public interface ChannelHandle {

    long getPosition();

    void setPosition(long position);

    FileChannel getChannel();

    long getSize();

}
