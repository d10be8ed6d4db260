package com.tencent.tme.live.display;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image manager's downloader, with the default timeouts.
 */
public class DisplayImageDownloader extends BaseImageDownloader {
    public DisplayImageDownloader(Context context) {
        super(context);
    }
}
