/*
 * Turns vertical drags on the player container into changes of music volume and window brightness,
 * and shows an overlay with an icon, a title and a progress bar. Touches on the parent go to a
 * GestureDetector. Its SettingGestureListener records the starting volume and brightness on each
 * press, uses the first scroll to pick brightness (left half) or volume (right half), and adjusts
 * on later scrolls. Each adjustment shows the overlay and pushes back a one-second hide task. Taps
 * are passed to the gesture listener given to the constructor.
 */
package com.tencent.tme.live.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.util.LogBuilder;
import com.tencent.tme.live.connect.ConnectErrorLog;
import com.tencent.tme.live.framework.view.base.TMEImageView;

//音量和亮度调节
public class PlayerSystemSettingView {
    public final ViewGroup parent;
    public final TextView titleText;
    public final TMEImageView ivCenter;
    public final ProgressBar progressBar;
    /**
     * 系统最大音量
     */
    public int maxVolume = 0;
    /**
     * 当前音量
     */
    public int startVolume = 0;
    /**
     * 当前亮度
     */
    public float startBrightness = 1;
    public Window window;
    public AudioManager audioManager;
    public final Context context;
    //gesturedetector
    public GestureDetector gestureDetector;
    public WindowManager.LayoutParams windowParams;
    //收起任务
    public PlayerSystemSettingView.HideSettingTask hideTask;
    public final Activity activity;
    public final View settingRoot;
    public final GestureDetector.SimpleOnGestureListener userGestureListener;

    /**
     * Removing the pending task before posting restarts the timer, so the overlay hides one second
     * after the last adjustment, not the first.
     */
    public static void showAndScheduleHide(PlayerSystemSettingView view) {
        //修改了界面的可见性
        view.settingRoot.setVisibility(View.VISIBLE);
        view.settingRoot.removeCallbacks(view.hideTask);
        view.settingRoot.postDelayed(view.hideTask, 1000);
    }

    /**
     * 初始化设置数据
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initSettings() {
        //音量管理器相关的
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //亮度管理器
        window = activity.getWindow();
        // The same attributes object is changed and written back by adjustBrightness.
        windowParams = window.getAttributes();
        startBrightness = windowParams.screenBrightness;

        //task
        hideTask = new HideSettingTask();
        //滑动监听器
        SettingGestureListener settingGestureListener = new SettingGestureListener();
        gestureDetector = new GestureDetector(context, settingGestureListener);
        // With long press off, holding the finger still and then dragging is still delivered as a
        // scroll.
        gestureDetector.setIsLongpressEnabled(false);

        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gestureDetector == null) {
                    return false;
                }
                //交给手势检测器处理触摸事件
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    public PlayerSystemSettingView(FrameLayout playViewContainer, Activity activity,
                                   GestureDetector.SimpleOnGestureListener gestureListener) {
        this.activity = activity;
        this.parent = playViewContainer;
        this.userGestureListener = gestureListener;
        this.context = playViewContainer.getContext();
        LayoutInflater.from(context).inflate(R.layout.tme_player_system_setting_layout, playViewContainer, true);
        settingRoot = playViewContainer.findViewById(R.id.setting_root);
        ivCenter = settingRoot.findViewById(R.id.iv_center);
        progressBar = settingRoot.findViewById(R.id.pb);
        titleText = settingRoot.findViewById(R.id.title);
        // Called last, because it needs context, activity and parent to be set already.
        initSettings();
    }

    public class SettingGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * 0 means not chosen yet, 1 means volume and 2 means brightness; it holds for the whole
         * gesture until the next press.
         */
        public int scrollMode = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            scrollMode = 0;
            try {
                if (audioManager != null) {
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    startBrightness = windowParams.screenBrightness;
                    //current brightness
                    if (startBrightness == -1.0f) {
                        int value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                        startBrightness = value / 255f;
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                switch (scrollMode) {
                    case 0:
                        //左半屏幕调节亮度，右半屏幕调节音量
                        if (e1.getX() < parent.getWidth() / 2.0f) {
                            scrollMode = 2;
                        } else {
                            scrollMode = 1;
                        }
                        // The first scroll only picks the mode and changes nothing.
                        break;
                    case 1:
                        adjustVolume(e1, e2);
                        break;
                    case 2:
                        adjustBrightness(e1, e2);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ConnectErrorLog.logException(e, LogBuilder.begin("onScroll Exception: "), "PlayerSystemSettingView", null);
                return false;
            }
            return true;
        }

        public final void adjustVolume(MotionEvent e1, MotionEvent e2) {
            if (audioManager == null) return;
            // Steps come from integer pixels per volume level. Example: height 1500 and maxVolume
            // 15 give 100 px; an upward drag of 250 px gives 2.5, truncated to +2 on top of
            // startVolume.
            int pixelsPerStep = parent.getHeight() / maxVolume;
            float result = (e1.getY() - e2.getY()) / pixelsPerStep;
            int volume = (int) (result + startVolume);
            //设置系统音量
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

            //UI更新
            int progress = (int) ((float) volume / maxVolume * 100);
            boolean volumeOn = progress > 0;
            settingRoot.setVisibility(View.VISIBLE);
            titleText.setText(R.string.tme_player_volume);
            if (volumeOn) {
                ivCenter.setLocalUri(R.string.player_volume_on);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                ivCenter.setLocalUri(R.string.player_volume_off);
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(progress);
            showAndScheduleHide(PlayerSystemSettingView.this);
        }

        public final void adjustBrightness(MotionEvent e1, MotionEvent e2) {
            // Dragging up makes this positive; the drag is a fraction of the parent height added
            // to the starting brightness, then kept within 0 to 1.
            float floatY = (e1.getY() - e2.getY()) / parent.getHeight();
            //直接累加滑动进度结果给当前亮度
            floatY = floatY + startBrightness;
            if (floatY < 0) {
                floatY = 0;
            } else if (floatY > 1) {
                floatY = 1;
            }
            // Example: height 2000 and an upward drag of 500 px from 0.5 give 0.75 and progress
            // 75; only this window's brightness changes.
            windowParams.screenBrightness = floatY;
            window.setAttributes(windowParams);

            progressBar.setProgress((int) (floatY * 100));
            settingRoot.setVisibility(View.VISIBLE);
            titleText.setText(R.string.tme_player_bright);
            progressBar.setVisibility(View.VISIBLE);
            ivCenter.setLocalUri(R.string.player_bright_icon);
            showAndScheduleHide(PlayerSystemSettingView.this);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Taps go to the supplied listener when there is one; otherwise the default result is
            // returned.
            if (userGestureListener != null) {
                return userGestureListener.onDoubleTap(e);
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (userGestureListener != null) {
                return userGestureListener.onSingleTapConfirmed(e);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Posted by showAndScheduleHide to hide the overlay once adjustments stop.
     */
    public class HideSettingTask implements Runnable {
        @Override
        public void run() {
            try {
                settingRoot.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
