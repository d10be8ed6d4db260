/*
 * startPreview stops any running preview and starts a worker that runs preview in two phases.
 * decode first collects every frame of the time range as byte copies, then the list is replayed
 * with sleeps between frames. The other setters only store fields the worker reads; setBGMVolume
 * also changes a playing music player. pause, resume and stop set volatile flags the worker polls.
 * mBgmLock guards mBgmPlayer, which the worker creates and the caller's thread may pause, start or
 * release.
 */
package com.lorriria.video.sdk.edit;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaPlayer;

import com.lorriria.video.sdk.IGmeVideoEditControl;
import com.lorriria.video.sdk.edit.extractor.GmeVideoBaseExtractor;
import com.lorriria.video.sdk.edit.model.GmeVideoFrame;
import com.lorriria.video.sdk.impl.GmeVideoLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Previews a time range of the video: the device's decoder (MediaCodec) decodes the video track and
 * each frame goes to the FrameCallback, paced by its time and the speed of its range; repeat
 * ranges are played their count of times, reverse plays the range's frames backwards. The
 * background music plays beside it (MediaPlayer) from its video time on. Event 1 = finished,
 * 2 = failed.
 */
public class GmeVideoEditPreviewer {
    private static final String TAG = "GmeVideoEditPreviewer";
    /**
     * Each dequeue waits at most 10 ms, so the decode loop comes back to its stopped() check
     * between waits.
     */
    private static final long TIMEOUT_US = 10000;

    public interface FrameCallback {
        void onFrameCallback(GmeVideoFrame frame);

        void onDecoderEvent(int id, String msg);
    }

    private FrameCallback mFrameCallback;
    private String mVideoPath;
    private long mStartMs;
    /**
     * -1 means to the end of the file: decode turns a negative end into Long.MAX_VALUE.
     */
    private long mEndMs = -1;
    private List<IGmeVideoEditControl.SpeedConfig> mSpeedConfig = new ArrayList<>();
    private List<IGmeVideoEditControl.RepeatConfig> mRepeatConfig = new ArrayList<>();
    private boolean mReverse;
    private String mBgmPath;
    private long mBgmStartMs;
    /**
     * followBgm enforces the music end only when it is after mBgmStartMs, so -1 plays the music to
     * its own end.
     */
    private long mBgmEndMs = -1;
    private boolean mBgmLoop;
    private float mVideoVolume = 1.0F;
    private float mBgmVolume = 1.0F;
    /**
     * Video time in ms at which the music starts; followBgm compares it with frame times in us.
     */
    private long mBgmAtVideoMs;
    private MediaPlayer mBgmPlayer;
    private final Object mBgmLock = new Object();
    private volatile boolean mStop;
    private volatile boolean mPause;
    /**
     * Identifies the current worker; stopped() compares the running thread with it, so an earlier
     * worker quits once it is replaced or cleared.
     */
    private volatile Thread mThread;

    public void setFrameCallback(FrameCallback callback) {
        mFrameCallback = callback;
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    /**
     * Resets range, speeds, repeats, reverse and music path; music times, loop, volumes and start
     * point keep their values.
     */
    public void clearConfig() {
        mStartMs = 0;
        mEndMs = -1;
        mSpeedConfig = new ArrayList<>();
        mRepeatConfig = new ArrayList<>();
        mReverse = false;
        mBgmPath = null;
    }

    public void setTimeConfig(long startMs, long endMs) {
        mStartMs = startMs;
        mEndMs = endMs;
    }

    public void setSpeedConfig(List<IGmeVideoEditControl.SpeedConfig> config) {
        mSpeedConfig = config == null ? new ArrayList<IGmeVideoEditControl.SpeedConfig>() : config;
    }

    public void setRepeatConfig(List<IGmeVideoEditControl.RepeatConfig> config) {
        mRepeatConfig = config == null ? new ArrayList<IGmeVideoEditControl.RepeatConfig>() : config;
    }

    public void setReverseConfig(boolean reverse) {
        mReverse = reverse;
    }

    public void setBGMPath(String path) {
        mBgmPath = path;
    }

    public void setBGMTime(long startMs, long endMs) {
        mBgmStartMs = startMs;
        mBgmEndMs = endMs;
    }

    public void setBGMLoop(boolean loop) {
        mBgmLoop = loop;
    }

    public void setBGMVideoVolume(float volume) {
        mVideoVolume = volume;
    }

    public void setBGMVolume(float volume) {
        mBgmVolume = volume;
        synchronized (mBgmLock) {
            if (mBgmPlayer != null) {
                mBgmPlayer.setVolume(volume, volume);
            }
        }
    }

    public void setBGMAtVideoTime(long timeMs) {
        mBgmAtVideoMs = timeMs;
    }

    public synchronized void startPreview() {
        // At most one worker runs: the old one is told to stop and waited for up to 1 s before the
        // new one starts.
        stopPreview();
        mStop = false;
        mPause = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                preview();
            }
        }, "gme-video-preview");
        mThread.start();
    }

    public void pausePreview() {
        mPause = true;
        synchronized (mBgmLock) {
            if (mBgmPlayer != null && mBgmPlayer.isPlaying()) {
                mBgmPlayer.pause();
            }
        }
    }

    public void resumePreview() {
        mPause = false;
        synchronized (mBgmLock) {
            if (mBgmPlayer != null) {
                mBgmPlayer.start();
            }
        }
    }

    public synchronized void stopPreview() {
        mStop = true;
        // Not joined from the worker itself, where a callback calling stopPreview would wait on
        // its own thread.
        if (mThread != null && mThread != Thread.currentThread()) {
            try {
                mThread.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
        // A worker that outlives the join sees stopped() once mThread no longer points at it, and
        // exits.
        mThread = null;
        synchronized (mBgmLock) {
            if (mBgmPlayer != null) {
                mBgmPlayer.release();
                mBgmPlayer = null;
            }
        }
    }

    /**
     * Runs under mBgmLock from followBgm on the worker; prepare is synchronous, so frames wait
     * until the music is ready. After a failure mBgmPlayer is null again while mBgmPath is still
     * set, so the next frame tries again.
     */
    private void startBgm() {
        if (mBgmPath == null) {
            return;
        }
        try {
            mBgmPlayer = new MediaPlayer();
            mBgmPlayer.setDataSource(mBgmPath);
            mBgmPlayer.setLooping(mBgmLoop);
            mBgmPlayer.setVolume(mBgmVolume, mBgmVolume);
            mBgmPlayer.prepare();
            mBgmPlayer.seekTo((int) mBgmStartMs);
            mBgmPlayer.start();
        } catch (Exception e) {
            GmeVideoLog.e(TAG, "bgm %s failed", mBgmPath, e);
            mBgmPlayer.release();
            mBgmPlayer = null;
        }
    }

    /**
     * The music starts when the video reaches its time, and ends (or starts over when looping)
     * at the end of its range.
     */
    private void followBgm(long ptsUs) {
        synchronized (mBgmLock) {
            if (stopped()) {
                return;
            }
            // Times are compared in us: with mBgmAtVideoMs 3000, the music starts at the first
            // frame whose time is at least 3,000,000.
            if (mBgmPlayer == null && mBgmPath != null && ptsUs >= mBgmAtVideoMs * 1000) {
                startBgm();
            }
            // Checked once per frame, so the music can pass its end by up to one frame interval
            // before it is paused or moved back.
            if (mBgmPlayer != null && mBgmEndMs > mBgmStartMs && mBgmPlayer.getCurrentPosition() >= mBgmEndMs) {
                if (mBgmLoop) {
                    mBgmPlayer.seekTo((int) mBgmStartMs);
                } else {
                    mBgmPlayer.pause();
                }
            }
        }
    }

    private void preview() {
        List<GmeVideoFrame> frames = new ArrayList<>();
        GmeVideoBaseExtractor extractor = new GmeVideoBaseExtractor(mVideoPath, true) {
        };
        MediaCodec decoder = null;
        try {
            MediaFormat format = extractor.getMediaFormat();
            if (format == null) {
                throw new IllegalStateException("no video track");
            }
            // Configured without a surface, so output buffers hold the raw bytes that decode
            // copies into frames.
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            decode(extractor, decoder, format, frames);
        } catch (Exception e) {
            GmeVideoLog.e(TAG, "preview %s failed", mVideoPath, e);
            if (mFrameCallback != null && !stopped()) {
                mFrameCallback.onDecoderEvent(2, String.valueOf(e.getMessage()));
            }
            // A failure skips the finished event; the finally block still releases decoder and
            // extractor first. No failure event is sent once stopped.
            return;
        } finally {
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
        }
        // Reversed, the last frame plays first; the waits below use absolute time gaps, so pacing
        // matches forward play.
        if (mReverse) {
            Collections.reverse(frames);
        }
        long lastPtsUs = -1;
        // Frames that follow each other in the list inside the same repeat range form one block
        // from i to end, played count times. A frame outside every range is a block of one with
        // count 1, because repeatCount and repeatIndex use the same test. For example, a range of
        // 1000 to 2000 ms with count 3 and frames every 40 ms plays the 25 frames from 1,000,000
        // to 1,960,000 three times before the frame at 2,000,000.
        for (int i = 0; i < frames.size() && !stopped(); ) {
            int range = repeatIndex(frames.get(i).getPtsUs());
            int end = i + 1;
            while (range >= 0 && end < frames.size() && repeatIndex(frames.get(end).getPtsUs()) == range) {
                end++;
            }
            int count = repeatCount(frames.get(i).getPtsUs());
            for (int r = 0; r < count && !stopped(); r++) {
                if (r > 0) {
                    // Skips the wait for the jump back to the block's first frame.
                    lastPtsUs = -1;
                }
                for (int k = i; k < end && !stopped(); k++) {
                    GmeVideoFrame frame = frames.get(k);
                    waitWhilePaused();
                    if (lastPtsUs >= 0) {
                        // Wait in ms = gap in us / 1000 (whole division), then divided by the
                        // speed: 33,333 us at speed 2 gives 33 / 2 = 16.5, slept as 16 ms.
                        sleepMs(Math.abs(frame.getPtsUs() - lastPtsUs) / 1000 / speed(frame.getPtsUs()));
                    }
                    lastPtsUs = frame.getPtsUs();
                    // The music is started or ended before the frame is delivered.
                    followBgm(frame.getPtsUs());
                    if (mFrameCallback != null && !stopped()) {
                        mFrameCallback.onFrameCallback(frame);
                    }
                }
            }
            i = end;
        }
        if (mFrameCallback != null && !stopped()) {
            mFrameCallback.onDecoderEvent(1, "preview finished");
        }
    }

    /**
     * Feeding and draining share one loop. Input ends with an end-of-stream buffer at the first
     * sample after endUs or at the end of the file. Output with a time outside startUs to endUs,
     * such as frames decoded before the start, is released without being kept. The loop ends at
     * the end-of-stream output or on stop.
     */
    private void decode(GmeVideoBaseExtractor extractor, MediaCodec decoder, MediaFormat format, List<GmeVideoFrame> frames) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        long startUs = mStartMs * 1000;
        long endUs = mEndMs < 0 ? Long.MAX_VALUE : mEndMs * 1000;
        extractor.seekTo(startUs);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        while (!stopped()) {
            if (!inputDone) {
                int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    int size = extractor.readBuffer(decoder.getInputBuffer(in));
                    long timeUs = extractor.getSampleTimeUs();
                    if (size < 0 || timeUs > endUs) {
                        decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(in, 0, size, timeUs, 0);
                    }
                }
            }
            int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out >= 0) {
                if (info.size > 0 && info.presentationTimeUs >= startUs && info.presentationTimeUs <= endUs) {
                    ByteBuffer buffer = decoder.getOutputBuffer(out);
                    // Copied because the output buffer goes back to the codec at
                    // releaseOutputBuffer.
                    byte[] data = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(data);
                    // The colour format is read from the current output format for each frame, and
                    // is 0 when the format does not state it.
                    int colorFormat = decoder.getOutputFormat().containsKey(MediaFormat.KEY_COLOR_FORMAT)
                            ? decoder.getOutputFormat().getInteger(MediaFormat.KEY_COLOR_FORMAT) : 0;
                    frames.add(new GmeVideoFrame(data, width, height, colorFormat, info.presentationTimeUs));
                }
                decoder.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /**
     * The first matching range wins; counts below 1 play once. Range ends are exclusive.
     */
    private int repeatCount(long ptsUs) {
        for (IGmeVideoEditControl.RepeatConfig config : mRepeatConfig) {
            if (ptsUs >= config.startTimeMs * 1000 && ptsUs < config.endTimeMs * 1000) {
                return Math.max(1, config.repeatCount);
            }
        }
        return 1;
    }

    private int repeatIndex(long ptsUs) {
        for (int i = 0; i < mRepeatConfig.size(); i++) {
            IGmeVideoEditControl.RepeatConfig config = mRepeatConfig.get(i);
            if (ptsUs >= config.startTimeMs * 1000 && ptsUs < config.endTimeMs * 1000) {
                return i;
            }
        }
        return -1;
    }

    private float speed(long ptsUs) {
        for (IGmeVideoEditControl.SpeedConfig config : mSpeedConfig) {
            // A speed of 0 or below is ignored and the next match or 1.0 applies.
            if (ptsUs >= config.startTimeMs * 1000 && ptsUs < config.endTimeMs * 1000 && config.speed > 0) {
                return config.speed;
            }
        }
        return 1.0F;
    }

    private void waitWhilePaused() {
        while (mPause && !stopped()) {
            sleepMs(20);
        }
    }

    private boolean stopped() {
        return mStop || mThread != Thread.currentThread();
    }

    /**
     * The float ms value is truncated; an interrupt ends the sleep early and is not passed on.
     */
    private static void sleepMs(float ms) {
        try {
            Thread.sleep((long) ms);
        } catch (InterruptedException ignored) {
        }
    }
}
