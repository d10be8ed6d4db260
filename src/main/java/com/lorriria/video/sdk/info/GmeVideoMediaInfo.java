package com.lorriria.video.sdk.info;

import android.graphics.Bitmap;

/**
 * What GmeVideoInfoReader reads from a media file. Durations in ms.
 */
public class GmeVideoMediaInfo {
    public String mFileName;
    public long mFileSize;
    public long mCreateTimeStamp;
    public String mFileMd5 = "";
    public long mVideoDuration;
    public long mAudioDuration;
    public int mAudioChannelCount;
    public Bitmap mCoverImage;
}
