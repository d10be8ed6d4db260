/*
 * Records the screen with audio through a video SDK and cuts clips from a "moment" recording,
 * reporting each step to native code as numbered events through INTLVideoManager.nativePostEvent.
 * initialize must run first: it registers the recorder and editor callbacks, opens a native handle
 * and starts a thread that keeps pulling PCM bytes from native code and feeding them to the
 * recorder until unInitialize resets the handle to -1. startRecord and stopRecord drive the
 * recorder in normal or moment mode, and the callbacks later finish the job by moving files and
 * saving info. A moment capture then feeds generateVideoForMoment. mFilePath is shared between
 * these steps and is repointed as the work moves from capture to clip.
 */
package com.fenvitix.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.lorriria.video.sdk.GmeVideoGeneratorParam;
import com.lorriria.video.sdk.GmeVideoInfo;
import com.lorriria.video.sdk.IGmeVideoEditControl;
import com.lorriria.video.sdk.IGmeVideoEditControlGenerateCallback;
import com.lorriria.video.sdk.IGmeVideoSDK;
import com.lorriria.video.sdk.IGmeVideoScreenRecordControl;
import com.lorriria.video.sdk.IGmeVideoScreenRecordControlCallback;
import com.fenvitix.video.model.INTLVideoGenerationCompleteMessage;
import com.fenvitix.video.model.INTLVideoGenerationProgressMessage;
import com.fenvitix.video.model.INTLVideoMomentRecordCompleteMessage;
import com.fenvitix.video.model.INTLVideoRecordCompleteMessage;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class INTLVideoRecorder {
    private static final String TAG = "INTLVideoMomentRecord";
    private Activity mActivity;
    public int mChannels;    // 声道
    public int mSampleRate;  // 采样率
    public int mBitPerSample;// 采样位数
    public short mSamplesPerFrame; // 每帧采样数
    public boolean mIsRecording = false;
    /**
     * Set by a successful startRecord and cleared by onStart or onComplete; while it is true,
     * stopRecord refuses with -1, so a stop can't arrive before the recorder has started.
     */
    public boolean mIsWaitingRecordCallback = false;
    /**
     * Changed only after a successful start, so a failed start keeps the previous mode; it picks
     * the service id the callbacks post to.
     */
    public boolean isUseNormalRecord = false;
    private IGmeVideoScreenRecordControl.VideoConfig videoConfig = null;
    private IGmeVideoScreenRecordControl.AudioConfig audioConfig = null;
    private IGmeVideoScreenRecordControl mScreenRecordControl = null;
    private IGmeVideoEditControl mEditControl = null;
    private IGmeVideoSDK mIGmeVideoSDK = null;
    private INTLVideoFileStorage mFileStorage = null;
    /**
     * Current output path: after a moment capture it names the raw file, generateVideoForMoment
     * repoints it to the clip, and completion callbacks replace it with the moved path.
     */
    private String mFilePath = null;
    /**
     * Raw moment capture used by the last generation, kept until clearMomentVideo deletes it.
     */
    private String mMomentSourceFilePath = null;
    public int videoQuality = 1; // High quality: 0 Normal quality: 1
    /**
     * 4096 bytes holds up to 2048 16-bit samples per native read.
     */
    private static final int MAX_PCM_FRAME_LENGTH = 1024 * 4;
    private ByteBuffer mPcmByteBuffer;
    private PCMDataThread mThread;
    /**
     * Native handle, where -1 means none; volatile so the PCM thread sees the reset from
     * unInitialize and leaves its loop.
     */
    private volatile long mJniHandler = -1;
    /**
     * Reused between reads and reallocated only when the sample count changes.
     */
    private short[] mPcmBuffer = null;

    /**
     * Passed to enableOpengl before every start.
     */
    public boolean enableUnityMultithreadRender = true;

    private String mVideoTitle;

    /**
     * Recorder lifecycle callbacks; onStart ends the wait that blocks stopRecord and posts event
     * 32 in normal mode or 34 in moment mode.
     */
    class GmeVideoScreenRecordCallback implements IGmeVideoScreenRecordControlCallback {
        @Override
        public void onStart() {
            Log.i(TAG, "IGmeVideoScreenRecordControlCallback onStart");
            mIsWaitingRecordCallback = false;
            if (isUseNormalRecord) {
                INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_NORMAL_RECORD.getValue(),
                        32, "");
            } else {
                INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_MOMENT_RECORD.getValue(),
                        34, "");
            }
        }

        @Override
        public void onComplete(int errCode, String errString, String recordPath) {
            Log.i(TAG, "IGmeVideoScreenRecordControlCallback onComplete errCode=" + errCode + " errString=" + errString
                    + " recordPath" + recordPath);
            mIsRecording = false;
            mIsWaitingRecordCallback = false;
            switchPlugIn(mJniHandler,mIsRecording);
            try {
                if (isUseNormalRecord) {
                    if (errCode == 0) {
                        if (mFileStorage.validateWritePermission()) {
                            // The returned path replaces mFilePath so saveVideoInfo reads the
                            // moved file.
                            mFilePath = mFileStorage.moveVideoToStoredFolder(mFilePath);
                        }
                        saveVideoInfo(true);
                    }
                    INTLVideoRecordCompleteMessage message = new INTLVideoRecordCompleteMessage();
                    message.errorCode = errCode;
                    message.errorInfo = errString;
                    String jsonString = message.toJSONString();
                    INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_NORMAL_RECORD.getValue(),
                            33, jsonString);
                } else {
                    INTLVideoMomentRecordCompleteMessage msg = new INTLVideoMomentRecordCompleteMessage();
                    msg.errorCode = errCode;
                    msg.errorInfo = errString;
                    GmeVideoInfo videoInfo = mEditControl.getVideoInfo(recordPath);
                    msg.duration = videoInfo.getDurationMs();
                    String jsonString = msg.toJSONString();
                    Log.i(TAG, "IGmeVideoScreenRecordControlCallback onComplete jsonString=" + jsonString);
                    INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_MOMENT_RECORD.getValue(),
                            35, jsonString);
                }
            } catch (Exception e) {
                Log.i(TAG, "IGmeVideoScreenRecordControlCallback nativePostEvent exception"
                        + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Relays clip generation: each progress value is posted as event 36, and the result is posted
     * as event 37.
     */
    class GmeVideoEditCallback implements IGmeVideoEditControlGenerateCallback {
        @Override
        public void onProgress(int progress) {
            Log.i(TAG, "momentGenerate onProgress " + progress);
            try {
                INTLVideoGenerationProgressMessage message = new INTLVideoGenerationProgressMessage();
                message.progress = progress;
                String progressJson = message.toJSONString();
                INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_MOMENT_GENERATION.getValue(),
                        36, progressJson);
            } catch (Exception e) {
                Log.i(TAG, "nativePostEvent exception" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete(int errCode, String errMsg, String sourcePath) {
            Log.d(TAG, "onComplete code=" + errCode + " msg=" + errMsg + " sourcePath=" + sourcePath);
            if (errCode == 0) {
                if (mFileStorage.validateWritePermission()) {
                    mFilePath = mFileStorage.moveVideoToStoredFolder(mFilePath);
                }
                clearMomentVideo();
                saveVideoInfo(false);
                try {
                    INTLVideoGenerationCompleteMessage message = new INTLVideoGenerationCompleteMessage();
                    message.filePath = mFilePath;
                    message.errorCode = errCode;
                    message.errorInfo = errMsg;
                    String jsonString = message.toJSONString();
                    INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_MOMENT_GENERATION.getValue(),
                            37, jsonString);
                } catch (Exception e) {
                    Log.i(TAG, "nativePostEvent exception" + e.getLocalizedMessage());
                    e.printStackTrace();
                }

            } else {
                clearMomentVideo();
                try {
                    INTLVideoGenerationCompleteMessage message = new INTLVideoGenerationCompleteMessage();
                    message.filePath = mFilePath;
                    message.errorCode = errCode;
                    message.errorInfo = errMsg;
                    String jsonString = message.toJSONString();
                    INTLVideoManager.nativePostEvent(INTLServiceId.INTL_SERVICE_VIDEO_MOMENT_GENERATION.getValue(),
                            37, jsonString);
                } catch (Exception e) {
                    Log.i(TAG, "nativePostEvent exception" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The SDK gets its context before the controls are fetched and their callbacks set. The native
     * handle is then created, with a direct 4K buffer for native code to fill. Always returns 0.
     */
    public int initialize(Activity activity, INTLVideoFileStorage fileStorage) {
        mActivity = activity;
        mFileStorage = fileStorage;
        mIGmeVideoSDK = IGmeVideoSDK.getInstance();
        mIGmeVideoSDK.setLogLevel(IGmeVideoSDK.LogLevel.NONE, IGmeVideoSDK.LogLevel.DEBUG);
        Context context = mActivity.getBaseContext();
        mIGmeVideoSDK.setContext(context);
        mScreenRecordControl = mIGmeVideoSDK.getScreenRecordControlInstance();
        GmeVideoScreenRecordCallback screenRecordCallback = new GmeVideoScreenRecordCallback();
        mScreenRecordControl.setScreenRecordCallBack(screenRecordCallback);
        mEditControl = mIGmeVideoSDK.getEditControlInstance();
        IGmeVideoEditControlGenerateCallback generateCallback = new GmeVideoEditCallback();
        mEditControl.setEditControlGenerateCallback(generateCallback);
        Log.d(TAG, "INTLVideoAudioStream inited");

        // Calling initialize a second time first stops the old PCM thread and frees the old
        // handle, so two threads never read at once.
        if (mJniHandler != -1)
        {
            unInitialize();
        }

        // This placeholder is replaced on the first read unless that read returns exactly 40
        // bytes.
        mPcmBuffer = new short[20];
        mJniHandler = init();
        mPcmByteBuffer = ByteBuffer.allocateDirect(MAX_PCM_FRAME_LENGTH); // 4K 的缓存
        mThread = new PCMDataThread();
        mThread.start(); // 开启线程去不断获取PCM数据
        return 0;
    }

    /**
     * The handle is copied and set to -1 first so the PCM loop ends. The thread is then joined for
     * up to one second, and only after that is the copied handle freed, so the loop doesn't use a
     * freed handle as long as it exits within the wait.
     */
    public void unInitialize()
    {
        Log.i(TAG, "unInitialize start");

        long handle = mJniHandler;

        mJniHandler = -1;

        if(mThread != null)
        {
            try
            {
                mThread.join(1000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            mThread = null;
        }

        if (handle != -1)
        {
            unInit(handle);
        }

        Log.i(TAG, "unInitialize end");
    }

    /**
     * Each pass reads mJniHandler once into a local, so the check and the native call use the same
     * handle.
     */
    class PCMDataThread extends Thread {
        @Override
        public void run() {
            Log.d(TAG, "PCMDataThread run mJniHandler = " + mJniHandler);
            long handle;
            while ((handle = mJniHandler) != -1) {
                // 字节数换算为 short 个数
                int shortSize = getPCMData(handle, mPcmByteBuffer) / 2;
                if (shortSize >= 0) {
                    // The samples are read little-endian, starting at the byte buffer's current
                    // position.
                    ShortBuffer buffer = mPcmByteBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    if (mPcmBuffer == null || mPcmBuffer.length != shortSize) {
                        mPcmBuffer = new short[shortSize];
                    }
                    buffer.get(mPcmBuffer, 0, shortSize);
                    feedAudioData(mPcmBuffer);
                } else {
                    Log.d(TAG, "PCMDataThread getPCMData error, length = " + shortSize);
                }
            }
        }
    }

    /**
     * Stores the audio format that startRecord copies into audioConfig.
     */
    private void setAudioConfig(int channels, int sampleRate, int bitPerSample) {
        Log.d(TAG, "setAudioConfig  channels " + channels + " sampleRate = " + sampleRate + " bitPerSample = " + bitPerSample);
        mChannels = channels;
        mSampleRate = sampleRate;
        mBitPerSample = bitPerSample;
    }

    private void setSamplesPerFrame(short samplesPerFrame) {
        Log.d(TAG, "samplesPerFrame = " + samplesPerFrame);
        mSamplesPerFrame = samplesPerFrame;
    }

    /**
     * A nonzero SDK result is only logged, and the thread keeps feeding the next frame; 0L is
     * passed as the timestamp argument.
     */
    private void feedAudioData(short[] buffer) {
        if (buffer == null) {
            Log.d(TAG, "feedAudioData -> buffer is null  ");
            return;
        }
        int errorCode = mScreenRecordControl.feedAudioData(buffer, 0L);
        if (errorCode != 0) {
            Log.d(TAG, "feedAudioData  errorCode =" + errorCode);
        }
    }

    public boolean isNormalRecording() {
        return  isUseNormalRecord && mIsRecording;
    }

    public boolean isMomentRecording() {
        return  !isUseNormalRecord && mIsRecording;
    }

    /**
     * Returns 2 if a recording is already running, 3 when the SDK accepts the start, and 0 when it
     * rejects it, leaving the flags unchanged. The output file is named by the current time in
     * milliseconds.
     */
    public int startRecord(boolean useNormalRec) {
        if (mIsRecording) {
            return 2;
        }
        mScreenRecordControl.enableOpengl(enableUnityMultithreadRender);
        String recordType = useNormalRec ? "startNormalRecord" : "startMomentRecord";
        // Moment captures use the directory for argument true; normal recordings, like generated
        // clips, use the one for false.
        mFilePath = mFileStorage.getExternalStorageDirectory(!useNormalRec) + "/" + System.currentTimeMillis() + ".mp4";
        Log.i(TAG, recordType + " filePath = " + mFilePath);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        Log.i(TAG, recordType + " metrics.widthPixels = " + metrics.widthPixels + " metrics.heightPixels = " + metrics.heightPixels);
        getAudioConfig();
        videoConfig = new IGmeVideoScreenRecordControl.VideoConfig();
        audioConfig = new IGmeVideoScreenRecordControl.AudioConfig();
        videoConfig.frameRate = 30;
        videoConfig.recordHeight = metrics.heightPixels;
        videoConfig.recordWidth = metrics.widthPixels;
        // 高度限制为720，宽度按比例缩放
        if(videoConfig.recordHeight > 720) {
            videoConfig.recordHeight = 720;
            // e.g. a 2400x1080 landscape display: height 1080 becomes 720 and width 720/1080*2400
            // = 1600; the cast truncates any fraction.
            videoConfig.recordWidth = (int) (720.0 / (float) metrics.heightPixels * (float) metrics.widthPixels);
        }
        // Any value other than 0 gets the 2 Mbit/s normal rate; 0 gets 3 Mbit/s.
        if(videoQuality == 0) { // High
            videoConfig.bitRate = 3000000;
        } else {                // Normal
            videoConfig.bitRate = 2000000;
        }
        // 采样率、采样位数、声道数由getAudioConfig()获取。
        audioConfig.sampleBit = mBitPerSample;
        audioConfig.channel = mChannels;
        audioConfig.sampleRate = mSampleRate;
        int errCode = mScreenRecordControl.startStreamRecord(mFilePath, mActivity, videoConfig, audioConfig);
        if (errCode == 0) {
            Log.i(TAG, recordType + " result = " + errCode);
            // Mode and flags are set only after success; the waiting flag stays up until onStart
            // clears it.
            isUseNormalRecord = useNormalRec;
            mIsRecording = true;
            mIsWaitingRecordCallback = true;
            switchPlugIn(mJniHandler,mIsRecording);
            return 3;
        }
        return 0;
    }

    /**
     * Returns -1 while onStart is still pending; otherwise it clears the flag, switches the native
     * side off and returns the SDK's stop result. useNormalRec only changes the log text, and the
     * SDK stop is called even when nothing is recording.
     */
    public int stopRecord(boolean useNormalRec) {
        if (mIsWaitingRecordCallback)
        {
            Log.e(TAG, "recorder is waiting for callback. cannot stop at the moment.");
            return -1;
        }
        mIsRecording = false;
        switchPlugIn(mJniHandler,mIsRecording);
        String recordType = useNormalRec ? "stopNormalRecord" : "stopMomentRecord";
        Log.i(TAG, recordType);
        return mScreenRecordControl.stopStreamRecord(mActivity);
    }

    /**
     * Expects JSON with a "timestamps" array of {"start","end"} values in ms and a "title".
     * Returns 69 when the raw file is missing, 71 when no segment is long enough, -1 on bad JSON
     * and 0 once generation has started; GmeVideoEditCallback reports the result.
     */
    public int generateVideoForMoment(String message) {
        try {
            Log.i(TAG, "generateVideoForMoment" + message);
            if (mFilePath == null) {
                return 69;
            }
            File file = new File(mFilePath);
            if (!file.exists()) {
                return 69;
            }
            JSONObject currentMessage = new JSONObject(message);
            JSONArray timestamps = currentMessage.getJSONArray("timestamps");
            List<IGmeVideoEditControl.TimeConfig> timeList = new ArrayList<>(timestamps.length());
            for (int i = 0; i < timestamps.length(); i++) {
                JSONObject segment = timestamps.getJSONObject(i);
                IGmeVideoEditControl.TimeConfig timeConfig = new IGmeVideoEditControl.TimeConfig();
                long startTime = segment.getLong("start");
                long endTime = segment.getLong("end");
                // Segments under one second are dropped, e.g. start 5000 and end 5800 give 800 ms;
                // a segment whose end comes before its start is dropped too.
                if (endTime - startTime < 1000) {
                    continue;
                }
                timeConfig.startTimeMs = startTime;
                timeConfig.endTimeMs =  endTime;
                Log.i(TAG, "generateVideoForMoment.node" + i + " start: "
                        + startTime + " end: " + endTime);
                timeList.add(timeConfig);
            }
            if (timeList.isEmpty()) {
                // Deletes only a source left by an earlier generation; the current raw file at
                // mFilePath is kept.
                clearMomentVideo();
                return 71;
            }
            // A missing title throws here and returns -1 before mFilePath is changed, so a later
            // call can still find the raw file.
            mVideoTitle = currentMessage.getString("title");
            String sourceFilePath = mFilePath;
            String destinationFilePath = mFileStorage.getExternalStorageDirectory(false) + "/" + System.currentTimeMillis() + ".mp4";
            // Repointed before the start so the edit callback moves and reports the clip, while
            // the source is remembered for deletion.
            mFilePath = destinationFilePath;
            mMomentSourceFilePath = sourceFilePath;
            Log.i(TAG, "generateVideoForMoment.sourceFilePath=" + sourceFilePath
                    + "destinationFilePath=" + destinationFilePath);
            GmeVideoGeneratorParam param = new GmeVideoGeneratorParam.Builder(timeList)
                    .videoPath(sourceFilePath, destinationFilePath)
                    .build();
            mEditControl.startGenerate(param);
            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Deletes the remembered source once and nulls it, so repeat calls do nothing; always returns
     * 0.
     */
    public int clearMomentVideo() {
        Log.i(TAG, "clearMomentVideo");
        if (mMomentSourceFilePath != null) {
            mFileStorage.deleteFile(mMomentSourceFilePath);
            mMomentSourceFilePath = null;
            Log.i(TAG, "mMomentSourceFilePath=nil");
        }
        return 0;
    }

    /**
     * Builds a JSON record for the file at mFilePath and hands it to storage; any failure,
     * including missing video info, is logged and no record is saved.
     */
    private void saveVideoInfo(boolean isRealTimeVideo) {
        try {
            Log.i(TAG, "saveVideoInfo" + isRealTimeVideo);
            GmeVideoInfo videoInfo = mEditControl.getVideoInfo(mFilePath);
            JSONObject currentVideoInfo = new JSONObject();
            Bitmap coverImage = videoInfo.getCoverImage();
            // The cover is saved at half its longer side, e.g. 1600x720 gives 800.
            int size = Math.max(coverImage.getWidth(), coverImage.getHeight()) / 2;
            String bitmapFilePath = mFileStorage.saveBitmapToLocal(videoInfo.getCoverImage(), false, "cover_image", 10, size).toString();
            currentVideoInfo.put("cover_image", bitmapFilePath);
            currentVideoInfo.put("cover_image_id", "");
            currentVideoInfo.put("cover_image_region", "");
            currentVideoInfo.put("create_ts", videoInfo.getCreateTimeStamp());
            currentVideoInfo.put("duration", videoInfo.getDurationMs());
            currentVideoInfo.put("is_normal", isRealTimeVideo ? "1" : "0");
            currentVideoInfo.put("size", videoInfo.getFileSize());
            currentVideoInfo.put("md5", videoInfo.getFileId());
            if (mVideoTitle == null) {
                currentVideoInfo.put("title", "");
            } else {
                currentVideoInfo.put("title", mVideoTitle);
                // The title is used only once, so a later normal recording doesn't inherit a
                // moment title.
                mVideoTitle = null;
            }
            currentVideoInfo.put("url", mFilePath);
            currentVideoInfo.put("url_id", "");
            currentVideoInfo.put("url_region", "");
            mFileStorage.saveVideoData(currentVideoInfo);
        } catch (Exception e) {
            Log.i(TAG, "nativePostEvent exception" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the handle that getPCMData, unInit and switchPlugIn take; getAudioConfig fills the
     * audio fields read by startRecord.
     */
    public  native long init();
    public  native void getAudioConfig();
    public  native int getPCMData(long handle, ByteBuffer buffer); // 获取PCM的具体数据
    public  native void unInit(long handle); // 释放内存
    public  native void switchPlugIn(long handle, boolean isStart); // 开始或者停止录制
}
