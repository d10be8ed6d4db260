/*
 * Implements the edit control by handing preview work to a GmeVideoEditPreviewer and export work
 * to a GmeVideoEditGenerator, both built in the constructor. The listeners installed on them read
 * mControlCallback and mGenerateCallback when each event fires. Callbacks can therefore be set or
 * replaced at any time, and a null callback drops events. Video and background-music paths are
 * validated before they reach the previewer, and initJniCallback routes every callback to static
 * GmeVideoCallbackJni methods.
 */
package com.lorriria.video.sdk.edit;

import android.text.TextUtils;

import com.lorriria.video.sdk.GmeVideoGeneratorParam;
import com.lorriria.video.sdk.GmeVideoInfo;
import com.lorriria.video.sdk.IGmeVideoEditControl;
import com.lorriria.video.sdk.IGmeVideoEditControlCallback;
import com.lorriria.video.sdk.IGmeVideoEditControlGenerateCallback;
import com.lorriria.video.sdk.edit.jni.ParamTools;
import com.lorriria.video.sdk.edit.model.GmeVideoFrame;
import com.lorriria.video.sdk.impl.GmeVideoLog;
import com.lorriria.video.sdk.info.GmeVideoInfoReader;
import com.lorriria.video.sdk.info.GmeVideoMediaInfo;
import com.lorriria.video.sdk.jni.GmeVideoCallbackJni;
import com.lorriria.video.sdk.utils.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class GmeVideoEditControlNativeImpl extends IGmeVideoEditControl {
    public static final String TAG = GmeVideoEditControlNativeImpl.class.getSimpleName();
    private GmeVideoEditPreviewer mEditPreviewer;
    private IGmeVideoEditControlCallback mControlCallback;
    private GmeVideoEditGenerator mEditGenerator;
    private IGmeVideoEditControlGenerateCallback mGenerateCallback;
    /**
     * Extensions accepted for setVideoPath. checkMediaValidity tests FileUtil.getExtName's result
     * against this set with contains, so only exact matches pass.
     */
    public static final HashSet<String> SUPPORT_TYPE_VIDEO = new HashSet<String>() {
        {
            add("mp4");
            add("mov");
        }
    };
    /**
     * Extensions accepted for setBGM, tested the same way.
     */
    public static final HashSet<String> SUPPORT_TYPE_AUDIO = new HashSet<String>() {
        {
            add("mp3");
            add("wav");
        }
    };

    public GmeVideoEditControlNativeImpl() {
        initPreviewer();
        initGenerator();
    }

    private void initPreviewer() {
        mEditPreviewer = new GmeVideoEditPreviewer();
        mEditPreviewer.setFrameCallback(new GmeVideoEditPreviewer.FrameCallback() {
            @Override
            public void onFrameCallback(GmeVideoFrame frame) {
                // Each decoded frame produces both a buffer callback and a progress callback that
                // carries the value from the frame's getPtsUs.
                if (null != mControlCallback) {
                    mControlCallback.onPreviewBuffer(frame.getVideoData(),
                            frame.getWidth(), frame.getHeight(), frame.getFormat());
                    mControlCallback.onPreviewProgress(frame.getPtsUs());
                }
            }

            @Override
            public void onDecoderEvent(int id, String msg) {
                GmeVideoLog.d(TAG, "onDecoderEvent id = " + id + ",msg = " + msg);
                if (null != mControlCallback) {
                    // Only decoder event id 1 becomes onPreviewFinished; any other id is just
                    // logged.
                    if (id == 1) {
                        mControlCallback.onPreviewFinished();
                    }
                } else {
                    GmeVideoLog.w(TAG, "ControlCallback is null,ignore event,id = " + id);
                }
            }
        });

    }

    private void initGenerator() {
        mEditGenerator = new GmeVideoEditGenerator();
        mEditGenerator.setProgressCallback(new GmeVideoEditGenerator.GeneratorProgressListener() {
            @Override
            public void onProgress(int percent) {
                // Progress and completion reach whichever generate callback is registered at that
                // moment; with none set they are logged and lost.
                if (null != mGenerateCallback) {
                    mGenerateCallback.onProgress(percent);
                } else {
                    GmeVideoLog.w(TAG, "GenerateCallback is null,ignore progress percent = " + percent);
                }
            }

            @Override
            public void onEvent(int code, String msg, String extra) {
                if (null != mGenerateCallback) {
                    mGenerateCallback.onComplete(code, msg, extra);
                } else {
                    GmeVideoLog.w(TAG, "GenerateCallback is null,ignore event = %d, %s", code, msg);
                }
            }
        });
    }

    @Override
    public void setEditControlCallback(IGmeVideoEditControlCallback callback) {
        GmeVideoLog.d(TAG, "setEditControlCallback = " + callback);
        mControlCallback = callback;
    }

    @Override
    public void setEditControlGenerateCallback(IGmeVideoEditControlGenerateCallback callback) {
        GmeVideoLog.d(TAG, "setEditControlGenerateCallback = " + callback);
        mGenerateCallback = callback;
    }

    @Override
    public int setVideoPath(String path) {
        int ret = checkMediaValidity(path, true);
        if (ret == 0) {
            mEditPreviewer.setVideoPath(path);
            GmeVideoLog.d(TAG, "setVideoPath = %s ret =  %d", path, ret);
        }
        return ret;
    }

    /**
     * Returns 0 for a usable file and checks in this order: a non-empty readable path (else 2), an
     * extension in the set chosen by isVideo (else 200), at most 2 audio channels (else 2), and a
     * non-zero audio or video duration (else 2). For example, a readable stereo wav with audio
     * only passes for setBGM but returns 200 for setVideoPath.
     */
    private int checkMediaValidity(String path, boolean isVideo) {
        if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
            GmeVideoLog.d(TAG, "setVideoPath = %s ret = %d", path, 2);
            return 2;
        }
        final String extName = FileUtil.getExtName(path);
        if (isVideo) {
            if (!SUPPORT_TYPE_VIDEO.contains(extName)) {
                final int ret = 200;
                GmeVideoLog.d(TAG, "setVideoPath = %s ret = %d", path, ret);
                return ret;
            }
        } else {
            if (!SUPPORT_TYPE_AUDIO.contains(extName)) {
                final int ret = 200;
                GmeVideoLog.d(TAG, "setVideoPath = %s ret = %d", path, ret);
                return ret;
            }
        }
        // Media info is read only after the cheaper path and extension checks have passed, so
        // those failures never reach GmeVideoInfoReader.
        GmeVideoInfo info = getVideoInfo(path);
        if (info.getAudioChannelCount() > 2) {
            GmeVideoLog.d(TAG, "setVideoPath = %s ret = %d", path, 2);
            return 2;
        }
        final long audioDuration = info.getAudioDuration();
        final long videoDuration = info.getVideoDuration();
        if (audioDuration == 0 && videoDuration == 0) {
            GmeVideoLog.d(TAG, "setVideoPath = %s ret = %d", path, 2);
            return 2;
        }
        return 0;
    }

    /**
     * Drops the control callback, then stops and releases the previewer. The generator and
     * generate callback are kept, and any later preview call would find mEditPreviewer null.
     */
    @Override
    public void unInit() {
        GmeVideoLog.d(TAG, "unInit ");
        //释放回调
        setEditControlCallback(null);
        //释放预览器
        if (mEditPreviewer != null) {
            mEditPreviewer.stopPreview();
            mEditPreviewer = null;
        }
    }

    /**
     * Builds a fresh GmeVideoInfo from GmeVideoInfoReader on every call, including the calls made
     * by checkMediaValidity.
     */
    @Override
    public GmeVideoInfo getVideoInfo(String path) {
        GmeVideoMediaInfo mediaInfo = GmeVideoInfoReader.getMediaInfo(path);
        return new GmeVideoInfo(mediaInfo);
    }

    @Override
    public void clearPreviewConfig() {
        GmeVideoLog.d(TAG, "clearPreviewConfig");
        mEditPreviewer.clearConfig();
    }

    /**
     * The time range is set on the previewer before starting, so each start uses the range passed
     * here.
     */
    @Override
    public void startPreview(long startTimeMs, long endTimeMs) {
        GmeVideoLog.d(TAG, "startPreview s = " + startTimeMs + ", e = " + endTimeMs);
        mEditPreviewer.setTimeConfig(startTimeMs, endTimeMs);
        mEditPreviewer.startPreview();
    }

    @Override
    public void pausePreview() {
        GmeVideoLog.d(TAG, "pausePreview");
        mEditPreviewer.pausePreview();
    }

    @Override
    public void resumePreview() {
        GmeVideoLog.d(TAG, "resumePreview");
        mEditPreviewer.resumePreview();
    }

    @Override
    public void stopPreview() {
        GmeVideoLog.d(TAG, "stopPreview");
        mEditPreviewer.stopPreview();
    }

    @Override
    public void setSpeedConfig(List<IGmeVideoEditControl.SpeedConfig> cfg) {
        GmeVideoLog.d(TAG, "setSpeedConfig cfg = " + cfg);
        mEditPreviewer.setSpeedConfig(cfg);
    }

    @Override
    public void setRepeatConfig(List<IGmeVideoEditControl.RepeatConfig> cfg) {
        GmeVideoLog.d(TAG, "setRepeatConfig cfg = " + cfg);
        mEditPreviewer.setRepeatConfig(cfg);
    }

    @Override
    public void setReverse(boolean isReverse) {
        GmeVideoLog.d(TAG, "setReverse cfg = " + isReverse);
        mEditPreviewer.setReverseConfig(isReverse);
    }

    /**
     * Replaces both callbacks with forwarders to GmeVideoCallbackJni for native code. A later
     * setEditControlCallback or setEditControlGenerateCallback replaces these forwarders, and
     * unInit clears the control one.
     */
    public void initJniCallback() {
        setEditControlCallback(new IGmeVideoEditControlCallback() {
            @Override
            public void onPreviewBuffer(byte[] data, int width, int height, int format) {
                GmeVideoCallbackJni.onPreviewBuffer(data, width, height, format);
            }

            @Override
            public void onPreviewProgress(long ts) {
                GmeVideoCallbackJni.onPreviewProgress(ts);
            }

            @Override
            public void onPreviewFinished() {
                GmeVideoCallbackJni.onPreviewFinished();
            }
        });
        setEditControlGenerateCallback(new IGmeVideoEditControlGenerateCallback() {
            @Override
            public void onProgress(int percent) {
                GmeVideoCallbackJni.onGenerateProgress(percent);
            }

            @Override
            public void onComplete(int code, String msg, String extra) {
                GmeVideoCallbackJni.onGenerateComplete(code, msg, extra);
            }
        });
    }

    /**
     * Uses the audio extension set, so only mp3 and wav files reach the previewer. On failure the
     * previewer keeps whatever BGM path it had.
     */
    @Override
    public int setBGM(String path) {
        int ret = checkMediaValidity(path, false);
        if (ret == 0) {
            mEditPreviewer.setBGMPath(path);
        }
        return ret;
    }

    @Override
    public void setBGMTime(long startTimeMs, long endTimeMs) {
        mEditPreviewer.setBGMTime(startTimeMs, endTimeMs);
    }

    @Override
    public void setBGMLoop(boolean isLoop) {
        mEditPreviewer.setBGMLoop(isLoop);
    }

    @Override
    public void setBGMVideoVolume(float vol) {
        mEditPreviewer.setBGMVideoVolume(vol);
    }

    @Override
    public void setBGMVolume(float vol) {
        mEditPreviewer.setBGMVolume(vol);
    }

    @Override
    public void setBGMAtVideoTime(long ts) {
        mEditPreviewer.setBGMAtVideoTime(ts);
    }

    /**
     * Reads the duration straight from GmeVideoInfoReader without the checks that setBGM applies.
     */
    @Override
    public long getBGMDuration(String path) {
        return GmeVideoInfoReader.getAudioDuration(path);
    }

    /**
     * Parses the JSON with ParamTools and then follows the same path as startGenerate.
     */
    public void startGenerateJni(String jsonStr) {
        GmeVideoGeneratorParam param = ParamTools.fromJson(jsonStr);
        startGenerate(param);
    }

    /**
     * Progress and completion return through the listener installed in initGenerator and from
     * there to mGenerateCallback.
     */
    @Override
    public void startGenerate(GmeVideoGeneratorParam p) {
        GmeVideoLog.d(TAG, "startGenerate p = " + p);
        mEditGenerator.startGenerate(p);
    }

    /**
     * Pause, resume and stop go straight to the generator, and no state is checked here.
     */
    @Override
    public void pauseGenerate() {
        GmeVideoLog.d(TAG, "pauseGenerate");
        mEditGenerator.pauseGenerate();
    }

    @Override
    public void resumeGenerate() {
        GmeVideoLog.d(TAG, "resumeGenerate");
        mEditGenerator.resumeGenerate();
    }

    @Override
    public void stopGenerate() {
        GmeVideoLog.d(TAG, "stopGenerate");
        mEditGenerator.stopGenerate();
    }

}
