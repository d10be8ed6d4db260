package com.lorriria.video.sdk;

import android.app.Activity;
import android.content.Context;

import com.lorriria.video.sdk.capture.ScreenRecorder;
import com.lorriria.video.sdk.edit.GmeVideoEditControlNativeImpl;
import com.lorriria.video.sdk.impl.GmeVideoLog;
import com.lorriria.video.sdk.impl.GmeVideoPlayControl;

/**
 * Entry of the video SDK: hands out the play, screen-record and edit controls.
 */
public class IGmeVideoSDK {
    public enum LogLevel {
        NONE,
        ERROR,
        WARN,
        INFO,
        DEBUG
    }

    private static IGmeVideoSDK sInstance;
    private Context mContext;
    private IGmeVideoEditControl mEditControl;

    public static synchronized IGmeVideoSDK getInstance() {
        if (sInstance == null) {
            sInstance = new IGmeVideoSDK();
        }
        return sInstance;
    }

    /**
     * @param fileLevel    level kept in a log file (the SDK keeps none)
     * @param consoleLevel level printed to the system log
     */
    public void setLogLevel(LogLevel fileLevel, LogLevel consoleLevel) {
        GmeVideoLog.setLevel(consoleLevel);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * @param mode 0 plays in a view bound with bindView, 2 plays into the surface given by setSurface
     */
    public IGmeVideoPlayControl createVideoPlayControl(Activity activity, int mode) {
        return new GmeVideoPlayControl(activity, mode);
    }

    public IGmeVideoScreenRecordControl getScreenRecordControlInstance() {
        return ScreenRecorder.getInstance();
    }

    public synchronized IGmeVideoEditControl getEditControlInstance() {
        if (mEditControl == null) {
            mEditControl = new GmeVideoEditControlNativeImpl();
        }
        return mEditControl;
    }
}
