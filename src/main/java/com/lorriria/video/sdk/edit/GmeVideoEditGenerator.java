/*
 * startGenerate checks the request and starts generate on a worker thread, refusing while an
 * earlier worker is alive. pauseGenerate, resumeGenerate and stopGenerate only set two atomic
 * flags, which the worker reads before each sample. generate keeps one extractor with every track
 * selected, so samples of all tracks arrive interleaved and each is routed to the muxer track
 * added for it. Output times are rebased so the ranges follow each other without gaps, and each
 * run's event is sent after the extractor and muxer are released.
 */
package com.lorriria.video.sdk.edit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.lorriria.video.sdk.GmeVideoGeneratorParam;
import com.lorriria.video.sdk.IGmeVideoEditControl;
import com.lorriria.video.sdk.impl.GmeVideoLog;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Generates a new video from time ranges of a source: the samples of every track inside each range
 * are copied, without re-encoding, one range after another into an MP4 (MediaExtractor and
 * MediaMuxer). Works on its own thread; progress in percent, then one event: 0 done, 2 bad
 * parameters, 6 busy, 9 stopped, 1 failed. The event's extra is the source path.
 */
public class GmeVideoEditGenerator {
    private static final String TAG = "GmeVideoEditGenerator";

    public interface GeneratorProgressListener {
        void onProgress(int percent);

        void onEvent(int code, String msg, String extra);
    }

    /**
     * onProgress and a run's final onEvent are called on the worker thread; the two rejections in
     * startGenerate are called on the caller's thread.
     */
    private GeneratorProgressListener mListener;
    private final AtomicBoolean mUserRequireStop = new AtomicBoolean(false);
    private final AtomicBoolean mUserRequirePause = new AtomicBoolean(false);
    private Thread mThread;

    public void setProgressCallback(GeneratorProgressListener listener) {
        mListener = listener;
    }

    /**
     * Synchronized so two callers cannot both pass the isAlive check and start two workers.
     */
    public synchronized void startGenerate(final GmeVideoGeneratorParam param) {
        if (param == null || param.srcPath == null || param.dstPath == null || param.timeList.isEmpty()) {
            publishEvent(2, "invalid generate param", param == null ? null : param.srcPath);
            return;
        }
        if (mThread != null && mThread.isAlive()) {
            publishEvent(6, "generating already", param.srcPath);
            return;
        }
        // The flags are cleared before the new worker starts, so a stop or pause requested while
        // idle does not affect the next run.
        mUserRequireStop.set(false);
        mUserRequirePause.set(false);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                generate(param);
            }
        }, "gme-video-generate");
        mThread.start();
    }

    public void pauseGenerate() {
        mUserRequirePause.set(true);
    }

    public void resumeGenerate() {
        mUserRequirePause.set(false);
    }

    public void stopGenerate() {
        mUserRequireStop.set(true);
    }

    private void generate(GmeVideoGeneratorParam param) {
        int code = 0;
        String msg = "";
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(param.srcPath);
            muxer = new MediaMuxer(param.dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] muxerTracks = new int[trackCount];
            // The buffer must hold the largest sample: at least 1 MiB, raised to the biggest
            // KEY_MAX_INPUT_SIZE a track declares, e.g. 2 MiB if a track states 2097152.
            int maxSampleSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxSampleSize = Math.max(maxSampleSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                // Every track must be added before muxer.start; muxerTracks[i] maps extractor
                // track i to its muxer track for writeSampleData.
                muxerTracks[i] = muxer.addTrack(format);
                extractor.selectTrack(i);
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocateDirect(maxSampleSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // totalMs sums the requested range lengths, counting a range with end before start as
            // zero; it is used only for percentages.
            long totalMs = 0;
            for (IGmeVideoEditControl.TimeConfig range : param.timeList) {
                totalMs += Math.max(0, range.endTimeMs - range.startTimeMs);
            }
            long doneMs = 0;
            long outputStartUs = 0;
            for (IGmeVideoEditControl.TimeConfig range : param.timeList) {
                long startUs = range.startTimeMs * 1000;
                long endUs = range.endTimeMs * 1000;
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                long seekUs = extractor.getSampleTime();
                // The copy begins at the keyframe at or before the range start, so the output is
                // decodable: for a range of 2000 to 5000 ms with a keyframe at 1500 ms,
                // rangeStartUs is 1,500,000. When getSampleTime gives -1 the requested start is
                // kept.
                long rangeStartUs = seekUs >= 0 ? Math.min(startUs, seekUs) : startUs;
                while (code == 0) {
                    // Sleeps in 20 ms steps and also leaves when stop is requested, so stop works
                    // while paused.
                    while (mUserRequirePause.get() && !mUserRequireStop.get()) {
                        Thread.sleep(20);
                    }
                    if (mUserRequireStop.get()) {
                        code = 9;
                        msg = "generate stopped";
                        break;
                    }
                    int track = extractor.getSampleTrackIndex();
                    long sampleTimeUs = extractor.getSampleTime();
                    // The range ends at the first sample later than endUs or when no track has
                    // samples left; a sample exactly at endUs is still copied.
                    if (track < 0 || sampleTimeUs > endUs) {
                        break;
                    }
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        break;
                    }
                    if (sampleTimeUs >= rangeStartUs) {
                        // Written time = outputStartUs + sampleTimeUs - rangeStartUs; with
                        // outputStartUs 0 and rangeStartUs 1,500,000, a sample at 1,540,000 goes
                        // out at 40,000.
                        info.set(0, size, outputStartUs + sampleTimeUs - rangeStartUs, extractor.getSampleFlags());
                        muxer.writeSampleData(muxerTracks[track], buffer, info);
                    }
                    extractor.advance();
                }
                // A stop leaves the range loop too, but muxer.stop below still runs, so the file
                // keeps the samples copied so far.
                if (code != 0) {
                    break;
                }
                // The next range starts on output where this one ends, including the keyframe
                // lead-in: 5,000,000 - 1,500,000 adds 3,500,000.
                outputStartUs += Math.max(0, endUs - rangeStartUs);
                doneMs += Math.max(0, range.endTimeMs - range.startTimeMs);
                if (mListener != null && totalMs > 0) {
                    // Progress counts requested lengths: ranges of 1000 and 3000 ms report 25,
                    // then 100. Nothing is reported when totalMs is 0.
                    mListener.onProgress((int) (doneMs * 100 / totalMs));
                }
            }
            muxer.stop();
        } catch (Exception e) {
            GmeVideoLog.e(TAG, "generate %s failed", param.srcPath, e);
            // Any exception becomes code 1, including an interrupted pause sleep; the message is
            // "null" when the exception has none.
            code = 1;
            msg = String.valueOf(e.getMessage());
        } finally {
            extractor.release();
            if (muxer != null) {
                // A failing release is swallowed so the event below is still published.
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
        publishEvent(code, msg, param.srcPath);
    }

    private void publishEvent(int code, String msg, String extra) {
        GmeVideoLog.d(TAG, "generate event %d %s", code, msg);
        if (mListener != null) {
            mListener.onEvent(code, msg, extra);
        }
    }
}
