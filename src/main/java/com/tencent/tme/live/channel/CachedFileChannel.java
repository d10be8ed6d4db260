/*
 * RangedChannel built from a FileChannel and start and end positions; the file argument is not
 * stored.
 */
package com.tencent.tme.live.channel;

import java.io.File;
import java.nio.channels.FileChannel;

/**
 * 用户封装FileChannel对象，记录随机读写可用区间等信息。
 */
public class CachedFileChannel extends RangedChannel {

    public CachedFileChannel(File file, FileChannel channel,long start, long end) {
        super(channel, start, end);
    }
}
