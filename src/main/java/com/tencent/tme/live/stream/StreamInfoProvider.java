package com.tencent.tme.live.stream;

import com.tencent.tme.live.model.RoomInfoBean;

/**
 * Gives the stream that a player shows.
 */
public interface StreamInfoProvider {
    RoomInfoBean.StreamInfo getStreamInfo();
}
