package com.lorriria.video.sdk;

import android.graphics.Bitmap;

import com.lorriria.video.sdk.info.GmeVideoMediaInfo;

/**
 * Facts of a video file: durations in ms, size in bytes, creation time in ms, its MD5 as id and
 * its first frame as cover.
 */
public class GmeVideoInfo {
    private final GmeVideoMediaInfo mInfo;

    public GmeVideoInfo(GmeVideoMediaInfo info) {
        mInfo = info;
    }

    public long getDurationMs() {
        return Math.max(mInfo.mVideoDuration, mInfo.mAudioDuration);
    }

    public long getVideoDuration() {
        return mInfo.mVideoDuration;
    }

    public long getAudioDuration() {
        return mInfo.mAudioDuration;
    }

    public int getAudioChannelCount() {
        return mInfo.mAudioChannelCount;
    }

    public Bitmap getCoverImage() {
        return mInfo.mCoverImage;
    }

    public long getCreateTimeStamp() {
        return mInfo.mCreateTimeStamp;
    }

    public long getFileSize() {
        return mInfo.mFileSize;
    }

    public String getFileId() {
        return mInfo.mFileMd5;
    }
}
