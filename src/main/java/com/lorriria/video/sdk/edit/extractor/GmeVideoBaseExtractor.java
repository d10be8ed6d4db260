/*
 * Opens a media file with MediaExtractor, picks the first track whose MIME type starts with
 * "video" or "audio", and keeps that track's format, duration and frame rate. The constructor runs
 * all of the setup. After that, readBuffer copies one sample at a time into the caller's buffer
 * and moves forward, and seekTo moves the read position. The getters for sample time and flags
 * describe the sample most recently read, so they are only meaningful after a successful
 * readBuffer call. release frees the extractor, and after it readBuffer returns 0 and seekTo
 * returns -1.
 */
package com.lorriria.video.sdk.edit.extractor;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.lorriria.video.sdk.impl.GmeVideoLog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;

public abstract class GmeVideoBaseExtractor implements IExtractor {
  public final String TAG = this.getClass().getSimpleName();

  private final String mPath;

  /**
   * Stays -1 when no track matches or when opening the file fails.
   */
  private int mTrackIndex;
  /**
   * Stays 0 when the chosen track's format has no duration key.
   */
  private long mDurationUs;
  private int mFrameRate;
  private MediaFormat mMediaFormat;
  private MediaExtractor mMediaExtractor;
  private long mSampleTimeUs;
  private int mSampleFlags;

  public static final String MIME_AUDIO = "audio";
  public static final String MIME_VIDEO = "video";

  public GmeVideoBaseExtractor(String path, boolean video) {
    mPath = path;
    mTrackIndex = -1;
    // Setup runs inside the constructor, and an IOException is only logged, so an object can exist
    // with no selected track and a null format.
    init(video);
  }

  private void init(boolean video) {
    try {
      mMediaExtractor = new MediaExtractor();
      mMediaExtractor.setDataSource(mPath);

      parserMediaInfo(video);
    } catch (IOException e) {
      GmeVideoLog.e(TAG, "Parser media info error", e);
    }
  }

  private void parserMediaInfo(boolean video) {
    if (mMediaExtractor == null) {
      return;
    }
    int trackCount = mMediaExtractor.getTrackCount();
    // A prefix test, so a MIME type such as "video/avc" matches "video".
    String checkPrefix = video ? MIME_VIDEO : MIME_AUDIO;
    for (int i = 0; i < trackCount; i++) {
      MediaFormat mediaFormat = mMediaExtractor.getTrackFormat(i);
      if (mediaFormat == null) {
        continue;
      }
      String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
      if (TextUtils.isEmpty(mimeType)) {
        continue;
      }
      // The -1 check keeps the first matching track and ignores later ones. Only that track is
      // selected, so reads return its samples alone.
      if (mTrackIndex == -1 && mimeType != null && mimeType.startsWith(checkPrefix)) {
        mTrackIndex = i;
        mMediaFormat = mediaFormat;
        mMediaExtractor.selectTrack(mTrackIndex);
        if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
          mDurationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION);
        }
        if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
          mFrameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
      }
    }
  }

  private void dumpMediaFormat(MediaFormat mediaFormat) {
    if (mediaFormat == null) {
      return;
    }

    try {
      Method method = MediaFormat.class.getDeclaredMethod("getMap");
      method.setAccessible(true);
      HashMap<String, Object> formatMap = (HashMap) method.invoke(mediaFormat);
      if (formatMap != null) {
        for (String key : formatMap.keySet()) {
          Object value = formatMap.get(key);
          GmeVideoLog.d(TAG, "outputMediaFormat  key = " + key + " value = " + value);
        }
      }
      method.setAccessible(false);
    } catch (Exception e) {

    }
  }

  public String getPath() {
    return mPath;
  }

  public int getTrackIndex() {
    return mTrackIndex;
  }

  @Override
  public MediaFormat getMediaFormat() {
    // From Android Q, the MediaFormat copy constructor is available, so callers get a copy. On
    // older versions the stored instance itself is returned, and changes a caller makes to it also
    // change what this extractor reports.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mMediaFormat != null) {
      return new MediaFormat(mMediaFormat);
    } else {
      return mMediaFormat;
    }
  }

  @Override
  public long getDurationUs() {
    return mDurationUs;
  }

  public int getFrameRate() {
    return mFrameRate;
  }

  @Override
  public int getSampleFlags() {
    return mSampleFlags;
  }

  @Override
  public long getSampleTimeUs() {
    return mSampleTimeUs;
  }

  @Override
  public int readBuffer(ByteBuffer byteBuffer) {
    if (byteBuffer == null) {
      return 0;
    }
    if (mMediaExtractor == null) {
      return 0;
    }
    // clear() resets the position to 0 and the limit to the capacity, so the sample is written
    // from the start of the buffer.
    byteBuffer.clear();
    int sampleSize = mMediaExtractor.readSampleData(byteBuffer, 0);
    if (sampleSize < 0) {
      // arrive eof
      return -1;
    }
    // Flags and time are read before advance(), so they describe the sample that was just copied,
    // not the next one.
    mSampleFlags = mMediaExtractor.getSampleFlags();
    mSampleTimeUs = mMediaExtractor.getSampleTime();
    mMediaExtractor.advance();
    return sampleSize;
  }

  @Override
  public long seekTo(long timeUs) {
    if (mMediaExtractor == null) {
      return -1;
    }
    // SEEK_TO_PREVIOUS_SYNC lands on the sync sample at or before timeUs, so the returned time can
    // be earlier than requested. For example, with key frames at 0 and 1,000,000 µs, asking for
    // 1,500,000 returns 1,000,000.
    mMediaExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    return mMediaExtractor.getSampleTime();
  }

  @Override
  public void release() {
    if (mMediaExtractor == null) {
      return;
    }

    mMediaExtractor.release();
    // Setting the field to null makes a second release a no-op, and later reads return 0.
    mMediaExtractor = null;
  }

  @Override
  public long getLong(String key) {
    // -1 marks a missing key or a missing format; callers cannot tell it apart from a stored value
    // of -1.
    if (mMediaFormat == null || !mMediaFormat.containsKey(key)) {
      return -1;
    }
    return mMediaFormat.getLong(key);
  }

  public long getInteger(String key) {
    if (mMediaFormat == null || !mMediaFormat.containsKey(key)) {
      return -1;
    }
    // The int value is widened to long for the return.
    return mMediaFormat.getInteger(key);
  }

  @Override
  public String getString(String key) {
    if (mMediaFormat == null || !mMediaFormat.containsKey(key)) {
      return null;
    }
    return mMediaFormat.getString(key);
  }

}
