package com.tencent.tme.live.imagemodel;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * The size that a loaded image is decoded for.
 */
public class TextureSize extends ImageSize {
    public TextureSize(int width, int height) {
        super(width, height);
    }
}
