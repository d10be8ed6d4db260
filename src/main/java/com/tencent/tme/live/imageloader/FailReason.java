package com.tencent.tme.live.imageloader;

/**
 * Why an image load failed.
 */
public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {
    public FailReason(FailType type, Throwable cause) {
        super(type, cause);
    }
}
