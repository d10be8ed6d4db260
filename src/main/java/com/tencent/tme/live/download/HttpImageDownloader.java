package com.tencent.tme.live.download;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Fetches images over http(s), from files, content and assets, with the given timeouts.
 */
public class HttpImageDownloader extends BaseImageDownloader {
    public HttpImageDownloader(Context context, int connectTimeoutMs, int readTimeoutMs) {
        super(context, connectTimeoutMs, readTimeoutMs);
    }
}
