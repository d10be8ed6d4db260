package com.tencent.tme.live.imagerequest;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

/**
 * One image load without a view: its id, target size and scale type (1 fit inside, 2 crop).
 */
public class ImageLoadRequest extends NonViewAware {
    public ImageLoadRequest(String requestId, ImageSize size, int scaleType) {
        super(requestId, size, scaleType == 2 ? ViewScaleType.CROP : ViewScaleType.FIT_INSIDE);
    }
}
