/*
 * Coordinates screen and stream recording through one shared instance and a ScreenRecordService
 * reference held in a static field. A start call stores the listener and output path and pushes
 * the recording parameters into ScreenRecordService statics. Unless video is fed in by the caller,
 * it then asks the user for screen-capture consent with startActivityForResult. The host activity
 * must forward that result to onActivityResult, which starts the service with the consent Intent
 * and a record type. In feed mode, startStreamRecord builds the service itself and starts it at
 * once, and the feed, stop, generate and config methods all act on the static service reference.
 */
package com.lorriria.video.sdk.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.text.TextUtils;

import com.lorriria.video.sdk.IGmeVideoScreenRecordControl;
import com.lorriria.video.sdk.IGmeVideoScreenRecordControlCallback;
import com.lorriria.video.sdk.impl.GmeVideoLog;
import com.lorriria.video.sdk.utils.DeviceInfo;

import java.io.File;

/**
 * 实现录屏功能控制中心
 */
public class ScreenRecorder implements IGmeVideoScreenRecordControl {
    /**
     * 监听录屏情况
     */
    public interface ScreenRecordListener {
        /**
         * 录屏正式开始
         */
        void onStart();

        /**
         * 录屏完成
         *
         * @param code 错误码：0表示无错
         * @param msg  错误信息
         * @param path 生成的文件路径
         */
        void onComplete(int code, String msg, String path);
    }

    /**
     * Service in use, shared across the class. It is set through setScreenRecordService, or by
     * startStreamRecord in feed mode, and both stop methods clear it. While it is non-null, start
     * calls are refused with 6 and the feed methods can reach it.
     */
    private static ScreenRecordService sScreenRecordService;


    private static final String TAG = "ScreenRecorder";

    private static ScreenRecorder sInstance;
    //录屏请求码
    private final int PERMISSION_RECORDER_CODE = 100;
    //录流请求码
    private final int PERMISSION_STREAM_RECORDER_CODE = 101;
    //录制视频路径
    private String mRecordPath;
    //录屏完成监听回调
    private ScreenRecordListener mListener;
    //最少剩余空间 1024 * 1024 * 1024
    private static final long mMinSpace = 1024 * 1024 * 1024;
    //开启全程流录制功能
    private boolean mEnableFreeStreamRecord = false;
    //全程流录制文件存储folder
    private String mFreeRecordFolder;
    //全程流录制时长
    private long mDurationMs = 0;
    //是否启用OpenGL
    private boolean mEnableOpengl = false;
    //视频格式
    private int mVideoFormat = 1;
    //是否由外部输入视频数据
    private boolean mEnableFeedVideo = false;
    //录制回调, 供不带监听参数的startStreamRecord使用
    private IGmeVideoScreenRecordControlCallback mRecordCallback;

    private ScreenRecorder() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ScreenRecorder getInstance() {
        if (null == sInstance) {
            sInstance = new ScreenRecorder();
        }
        return sInstance;
    }

    /**
     * Lets code in this package or a subclass register the running service, which blocks new
     * starts and enables the feed and stop paths.
     */
    protected static void setScreenRecordService(ScreenRecordService service) {
        sScreenRecordService = service;
    }


    /**
     * The outcome arrives later through the host activity's onActivityResult with this same
     * requestCode, which is how a plain recording (100) is told apart from a stream recording
     * (101). If the projection service is missing or nothing handles its Intent, this only logs,
     * so no result ever arrives.
     */
    private void requestPermission(Activity activity, int requestCode) {
        GmeVideoLog.d(TAG, "requestPermission");
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        //调用这个方法, 就会弹出一个是否允许录屏的弹框, 其实就是一个Activity, 有用户选择允许, 还是拒绝
        if (mediaProjectionManager != null) {
            Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
            // Launching an Intent that no activity resolves would make startActivityForResult
            // throw ActivityNotFoundException, so resolution is checked first.
            if (activity.getPackageManager().resolveActivity(permissionIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    != null) {
                activity.startActivityForResult(permissionIntent, requestCode);
            } else {
                GmeVideoLog.e(TAG, "mediaProjectionManager not match");
            }
        } else {
            GmeVideoLog.e(TAG, "mediaProjectionManager = null");
        }
    }

    //启动录屏服务, 成功返回0, 失败返回1
    private int startRecordService(Context context, int resultCode, Intent data, int recordType) {
        GmeVideoLog.d(TAG, "startRecordService code %d and type =  %d ", resultCode, recordType);
        try {
            // The service reads the consent result code, the consent Intent and the record type
            // from these extras; recordType is ScreenRecordService.RECORD or STREAM_RECORD.
            Intent intent = new Intent(context, ScreenRecordService.class);
            intent.putExtra("resultCode", resultCode);
            intent.putExtra("data", data);
            intent.putExtra("recordType", recordType);
            context.startService(intent);
        } catch (Exception e) {
            GmeVideoLog.e(TAG, "context.startService error %s ", e.getMessage());
            return 1;
        }
        return 0;
    }

    /**
     * Returns 0 when stopService runs and 1 if it throws.
     */
    private int stopRecordService(Context context) {
        try {
            Intent intent = new Intent(context, ScreenRecordService.class);
            context.stopService(intent);
        } catch (Exception e) {
            GmeVideoLog.e(TAG, "context.stopService got exception %s", e.getMessage());
            return 1;
        }
        return 0;
    }

    /**
     * start record时, 回调调用结果, data 为null说明用户拒绝权限, 此时应该结束录屏, 释放资源
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so the host can forward every activity
        // result here.
        if (requestCode == PERMISSION_RECORDER_CODE || requestCode == PERMISSION_STREAM_RECORDER_CODE) {
            if (data == null) {
                GmeVideoLog.e(TAG, "onActivityResult data is null! user refuse permission");
                // Code 13 means permission was refused. The listener receives the path stored by
                // startRecord or startStreamRecord.
                mListener.onComplete(13,
                        "onActivityResult data is null! user refuse permission", mRecordPath);
                // Stopping the service here means a refused consent leaves no recording service
                // running.
                stopRecordService(context);
            } else {
                //用户同意, 调用startService, 开启录屏
                int ret;
                // The request code chosen by startRecord or startStreamRecord decides which record
                // type the service receives.
                if (requestCode == PERMISSION_RECORDER_CODE) {
                    ret = startRecordService(context, resultCode, data, ScreenRecordService.RECORD);
                } else {
                    ret = startRecordService(context, resultCode, data, ScreenRecordService.STREAM_RECORD);
                }
                GmeVideoLog.d(TAG, "startRecordService ret = %d", ret);
            }
        }
    }

    /**
     * Returns 15 when DeviceInfo.checkSystemVersion fails and 6 while a service is registered.
     * Otherwise it returns 0 right after launching the consent screen, before the user has
     * answered, so 0 only means the request was issued.
     */
    public int startRecord(Activity activity, int videoWidth, int videoHeight, int audioChanCount, int audioSampleRate,
                           int videoRate, int fps, String path, ScreenRecordListener listener) {
        if (!DeviceInfo.checkSystemVersion()) {
            return 15;
        }
        if (sScreenRecordService != null) {
            return 6;
        }
        requestPermission(activity, PERMISSION_RECORDER_CODE);
        mListener = listener;
        mRecordPath = path;
        // Parameters are stored after the consent request, which works because
        // startActivityForResult returns at once and onActivityResult runs later. The fixed 16
        // sits in the slot that startStreamRecord fills with the audio sampleBit.
        ScreenRecordService.setParams(activity, videoWidth, videoHeight, audioChanCount, audioSampleRate,
                16, videoRate, fps, path, listener);
        return 0;
    }

    /**
     * Always returns true, even when nothing was recording. In feed mode the service object was
     * constructed directly rather than started, so stopService is skipped.
     */
    public boolean stopRecord(Context context) {
        if (!DeviceInfo.checkSystemVersion()) {
            return true;
        }
        if (sScreenRecordService != null) {
            sScreenRecordService.stopRecord();
        }
        sScreenRecordService = null;
        if (!mEnableFeedVideo) {
            stopRecordService(context);
        }
        return true;
    }

    /**
     * Checks run in this order: system version (15), an existing service (6), null configs (2),
     * then the output path, which is skipped while free stream recording is on. The static service
     * options are set before setParams. In feed mode the service is created and started right here
     * with no consent screen; otherwise recording starts only once onActivityResult receives
     * consent.
     */
    public int startStreamRecord(String path, Activity activity, IGmeVideoScreenRecordControl.VideoConfig recordVideoConfig,
                                 IGmeVideoScreenRecordControl.AudioConfig recordAudioConfig,
                                 ScreenRecordListener recordListener) {
        if (!DeviceInfo.checkSystemVersion()) {
            return 15;
        }
        if (sScreenRecordService != null) {
            GmeVideoLog.d(TAG, "startStreamRecord error : mScreenRecordService not null");
            return 6;
        }
        if (recordVideoConfig == null || recordAudioConfig == null) {
            GmeVideoLog.d(TAG, "startStreamRecord error recordVideoConfig == null || recordAudioConfig == null");
            return 2;
        }
        int ret = 0;
        if (!mEnableFreeStreamRecord) {
            ret = checkRecordFilePath(path);
        }
        if (ret != 0) {
            GmeVideoLog.d(TAG, "checkRecordFilePath error code: " + ret);
            return ret;
        }
        if (!mEnableFeedVideo) {
            requestPermission(activity, PERMISSION_STREAM_RECORDER_CODE);
        }
        mListener = recordListener;
        mRecordPath = path;
        ScreenRecordService.setEnableFeedVideo(mEnableFeedVideo, mVideoFormat);
        ScreenRecordService.setFreeStreamRecord(mEnableFreeStreamRecord, mFreeRecordFolder, mDurationMs);
        ScreenRecordService.setEnableOpengl(mEnableOpengl);
        ScreenRecordService.setParams(activity, recordVideoConfig.recordWidth,
                recordVideoConfig.recordHeight, recordAudioConfig.channel, recordAudioConfig.sampleRate,
                recordAudioConfig.sampleBit, recordVideoConfig.bitRate, recordVideoConfig.frameRate,
                path, recordListener);
        if (mEnableFeedVideo) {
            //直接启动
            sScreenRecordService = new ScreenRecordService();
            sScreenRecordService.startStreamRecordInternal();
        }
        return 0;
    }

    @Override
    public void setScreenRecordCallBack(IGmeVideoScreenRecordControlCallback callback) {
        // Read at call time by the four-argument startStreamRecord, which passes it on as the
        // listener, so it must be set before that call.
        mRecordCallback = callback;
    }

    @Override
    public int startStreamRecord(String path, Activity activity, IGmeVideoScreenRecordControl.VideoConfig recordVideoConfig,
                                 IGmeVideoScreenRecordControl.AudioConfig recordAudioConfig) {
        return startStreamRecord(path, activity, recordVideoConfig, recordAudioConfig, mRecordCallback);
    }

    /**
     * Stops the stream on the service first. With a null context it then returns 2 without
     * clearing the static reference or stopping the service. Otherwise it clears the reference and
     * returns stopRecordService's 0 or 1.
     */
    public int stopStreamRecord(Context context) {
        if (!DeviceInfo.checkSystemVersion()) {
            return 15;
        }
        if (sScreenRecordService != null) {
            sScreenRecordService.stopStreamRecord(false);
        }
        if (context == null) {
            GmeVideoLog.e(TAG, "context is null");
            return 2;
        }
        sScreenRecordService = null;
        return stopRecordService(context);
    }


    /**
     * All three feed methods share one guard order: 15 for an unsupported system version, 7 when
     * no service is registered, and 2 for null or empty data. Otherwise they return the service's
     * own code, so they only work once startStreamRecord has created or registered the service.
     */
    public int feedAudioData(short[] audioData, long ts) {
        if (!DeviceInfo.checkSystemVersion()) {
            return 15;
        }
        if (sScreenRecordService == null) {
            return 7;
        }
        if (audioData == null || audioData.length == 0) {
            GmeVideoLog.d(TAG, "feedAudioData audioData error");
            return 2;
        }
        return sScreenRecordService.feedAudioData(audioData, ts);
    }

    public int feedAudioByteData(byte[] audioData, long ts) {
        if (!DeviceInfo.checkSystemVersion()) {
            return 15;
        }
        if (sScreenRecordService == null) {
            return 7;
        }
        if (audioData == null || audioData.length == 0) {
            GmeVideoLog.d(TAG, "feedAudioData audioData error");
            return 2;
        }
        return sScreenRecordService.feedAudioByteData(audioData, ts);
    }

    public int feedVideoByteData(byte[] videoData, long ts) {
        if (!DeviceInfo.checkSystemVersion()) {
            return 15;
        }
        if (sScreenRecordService == null) {
            return 7;
        }
        if (videoData == null || videoData.length == 0) {
            GmeVideoLog.d(TAG, "feedAudioData audioData error");
            return 2;
        }
        return sScreenRecordService.feedVideoByteData(videoData, ts);
    }

    /**
     * Prepares the output location. For example, with "/sdcard/rec/a.mp4" it creates "/sdcard/rec"
     * if missing (11 if that fails), deletes an existing a.mp4 (12 if that fails), and returns 10
     * when that folder has less than 1 GiB free. A bare name like "a.mp4" has no parent and gives
     * 2, as does an empty path, and any exception gives 1.
     */
    public int checkRecordFilePath(String strPath) {
        try {
            if (TextUtils.isEmpty(strPath)) {
                GmeVideoLog.e(TAG, "strPath is empty!");
                return 2;
            }
            File outFile = new File(strPath);
            // 获取父目录
            File dir = outFile.getParentFile();
            if (null == dir) {
                GmeVideoLog.e(TAG, "dir is empty!");
                return 2;
            }
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return 11;
                }
            }

            if (outFile.exists() && !outFile.delete()) {
                // 若存在且删除失败则返回错误码
                return 12;
            }
            // 防止空间不足
            long llFreeSpace = dir.getFreeSpace();
            if (llFreeSpace < mMinSpace) {
                GmeVideoLog.e(TAG, "disk FreeSpace to low %ld", llFreeSpace);
                return 10;
            }
        } catch (Exception e) {
            GmeVideoLog.e(TAG, "checkRecordFilePath got error %s", e.getMessage());
            return 1;
        }
        return 0;
    }

    /**
     * 是否开启全程流录制功能
     *
     * @param enable     是否开启全程录制
     * @param folderPath 存储文件路径
     * @param durationMs 存储时间
     */
    public void enableFreeStreamRecord(boolean enable, String folderPath, long durationMs) {
        // These values take effect only on the next startStreamRecord, which hands them to
        // ScreenRecordService and skips the path check while enable is true.
        mEnableFreeStreamRecord = enable;
        mFreeRecordFolder = folderPath;
        mDurationMs = durationMs;
    }

    /**
     * 生成全程流云录视频文件
     *
     * @param path             存储的文件夹路径
     * @param freeRecordBaseCB 回调参数
     */
    public int generateFreeRecord(String path, IGmeVideoScreenRecordControl.FreeRecordCallBack freeRecordBaseCB) {
        // Returns 7 when no service is registered; otherwise it returns the service's own result.
        if (sScreenRecordService != null) {
            return sScreenRecordService.generateFreeRecord(path, freeRecordBaseCB);
        }
        return 7;
    }

    /**
     * Read by startStreamRecord, where enable skips the consent screen and starts the service
     * directly, and by stopRecord, where it skips stopService. videoFormat travels to the service
     * together with the flag.
     */
    public void enableFeedVideo(boolean enable, int videoFormat) {
        mEnableFeedVideo = enable;
        mVideoFormat = videoFormat;
    }

    /**
     * 获取录制的视频信息
     */
    public IGmeVideoScreenRecordControl.EncodeVideoConfig getRecordVideoConfig() {
        // Returns null when no service is registered, so callers must check for it.
        if (sScreenRecordService != null) {
            return sScreenRecordService.getRecordVideoConfig();
        }
        return null;
    }


    /**
     * Takes effect on the next startStreamRecord, which passes it to
     * ScreenRecordService.setEnableOpengl.
     */
    public void enableOpengl(boolean enable) {
        mEnableOpengl = enable;
    }
}
