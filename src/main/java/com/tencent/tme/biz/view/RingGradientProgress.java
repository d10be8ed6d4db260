/*
 * Runs a countdown shown as a number over an animated ring image. start holds a partial wake lock,
 * schedules tickTask every period milliseconds on a one-thread executor and loads a cached APNG
 * animation. Each tick decrements remaining on the executor thread and posts the display update,
 * the callbacks and the lock release back to the view. When remaining reaches zero, the animation
 * stops, onFinish is posted and the lock is released. remaining comes from setExpire; if it was
 * never set, the first tick already finishes.
 */
package com.tencent.tme.biz.view;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tme.live.apng.ApngDrawable;
import com.tencent.tme.live.apng.ApngLoader;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.emoji.PathUtil;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RingGradientProgress extends FrameLayout {

    private TextView progressText;
    private ImageView progressImage;

    private PowerManager.WakeLock wakeLock;

    /**
     * Set by start and stop on the UI thread, and read and cleared by tickTask on the executor
     * thread. While it is false, ticks do nothing.
     */
    private boolean running = false;
    private TimerStateCallback callback;

    private int remaining;
    private ScheduledExecutorService executor;

    private ScheduledFuture<?> future;
    /**
     * This runs on the executor thread, so it only changes counters and posts view work. Example:
     * with remaining 3 and period 1000, ticks come at 1, 2 and 3 seconds and show 2, 1 and 0, and
     * the third tick also finishes. The schedule is not cancelled here, so later ticks return
     * early on running.
     */
    private Runnable tickTask = new Runnable() {
        public void run() {
            if (!running) {
                return;
            }
            remaining--;
            post(updateTask);
            if (remaining <= 0) {
                stopAnim();
                // onFinish is posted only when a callback is set; running is cleared either way.
                if (null != callback && running) {
                    running = false;
                    post(finishTask);
                }
                running = false;
                post(releaseTask);
            }
        }
    };

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onTick(remaining);
            }
            if (progressText != null) {
                progressText.setText(String.valueOf(getDisplayExpire()));
            }
        }
    };

    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onFinish();
            }
        }
    };

    /**
     * Runs on the view thread, like start() and stop(), so the wake lock is only touched there. A
     * lock taken by a later start() is kept.
     */
    private Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                releaseWakeLock();
            }
        }
    };

    private int period;


    /**
     * cancel(false) lets a tick already in progress finish. The field is always nulled so that
     * start can schedule afresh.
     */
    private void cancelFuture() {
        if (future != null && !future.isCancelled()) {
            future.cancel(false);
        }
        future = null;
    }

    public RingGradientProgress(Context context) {
        super(context);
        period = 1000;
        init(context);
    }

    public RingGradientProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        period = 1000;
        init(context);
    }

    public RingGradientProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        period = 1000;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.tme_ring_progress_bar, this);
        progressText = root.findViewById(R.id.tv_progress);
        progressImage = root.findViewById(R.id.iv_progress);
    }

    private void loadApngAnim(ImageView imageView) {
        if(null == imageView) {
            return;
        }
        String strPath = getApngAnimUrl();
        if(TextUtils.isEmpty(strPath)) {
            return;
        }
        ApngLoader.getInstance().load(strPath, imageView, new ApngLoader.Options(Integer.MAX_VALUE, true, false));
    }

    /**
     * Releasing first means repeated start calls hold at most one lock.
     */
    private void acquireWakeLock() {
        releaseWakeLock();
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TME::QuestionVote");
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if(null == wakeLock) {
            return;
        }

        if(wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    private void stopAnim() {
        ApngDrawable apngAnimDrawable = ApngDrawable.fromImageView(progressImage);
        if(null == apngAnimDrawable) {
            return;
        }
        if(apngAnimDrawable.isRunning()) {
            apngAnimDrawable.stop();
        }
    }

    /**
     * Resolves the timer animation's cache path through PathUtil and returns a file URI only when
     * that file exists. Otherwise it returns an empty string, which makes loadApngAnim skip
     * loading.
     */
    private String getApngAnimUrl() {
        String strApngCachePath = PathUtil.getImagePath(getResources().
                getString(R.string.tme_quesiton_progress_timer));
        if(TextUtils.isEmpty(strApngCachePath)) {
            return "";
        }
        File apngFile = new File(strApngCachePath);
        if(apngFile.isFile() && apngFile.exists()) {
            Uri uri = Uri.fromFile(apngFile);
            if(null != uri) {
                return uri.toString();
            }
        }
        return "";
    }

    /**
     * Clamps to 0..999 for display: a remaining of -1 shows 0 and 1500 shows 999.
     */
    private int getDisplayExpire() {
        int expire = remaining;
        expire = ( expire < 0 ? 0 : expire);
        expire = ( expire > 999 ? 999 : expire);
        return expire;
    }

    public void setExpire(final int expire, final int total) {
        this.remaining = expire;
        progressText.setText(String.valueOf(getDisplayExpire()));
    }

    /**
     * The first tick comes one period after start. cancelFuture drops an earlier schedule so that
     * two never count down at once, and the executor is reused until stop.
     */
    public void start() {
        running = true;
        acquireWakeLock();
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
        }
        cancelFuture();
        future = executor.scheduleAtFixedRate(tickTask, period, period, TimeUnit.MILLISECONDS);

        loadApngAnim(progressImage);
    }

    /**
     * Pending update and finish posts are dropped. The executor is shut down and nulled so that
     * the next start builds a new one.
     */
    public void stop() {
        running = false;
        removeCallbacks(finishTask);
        removeCallbacks(updateTask);
        releaseWakeLock();
        cancelFuture();
        if (executor != null) {
            executor.shutdownNow();
        }

        executor = null;

        stopAnim();
    }

    public void setITimerStateCallback(TimerStateCallback callback) {
        this.callback = callback;
    }


    /**
     * Both methods are called on the UI thread. onTick gets the raw remaining count, which can be
     * below zero when start runs with nothing remaining.
     */
    public interface TimerStateCallback {

        void onFinish();

        void onTick(int remaining);
    }
}
