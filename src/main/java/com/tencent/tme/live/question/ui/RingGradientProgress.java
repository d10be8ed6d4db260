/*
 * A countdown ring that shows the seconds left as text over an animated image and reports expiry
 * to the question manager. start takes a partial wake lock, schedules tickTask once per
 * tickIntervalMs on a single-thread scheduler, and starts the animation. Each tick decrements
 * remainingSeconds off the main thread and posts updateTask, which copies the count into the
 * current question and the label. At zero the tick stops the animation and clears running. It then
 * posts finishTask to hand the timeout to the manager, and releaseTask to drop the wake lock. stop
 * removes the pending posts, cancels the schedule and shuts the scheduler down. Set the count with
 * setRemainingSeconds before start, or the first tick ends the countdown.
 */
package com.tencent.tme.live.question.ui;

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

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.data.QuestionDataHolder;
import com.tencent.tme.live.emoji.PathUtil;
import com.tencent.tme.live.image.ApngController;
import com.tencent.tme.live.image.ComponentInitializer;
import com.tencent.tme.live.model.QuestionBean;
import com.tencent.tme.live.option.OptionHelper;
import com.tencent.tme.live.question.QuestionManager;
import com.tencent.tme.live.question.QuestionManager.QuestionPresenterOptionHelper;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RingGradientProgress extends FrameLayout {
    /**
     * Held from start until stop, or until releaseTask runs while the timer is stopped. It is null
     * when no lock is held.
     */
    public PowerManager.WakeLock wakeLock;
    public TimerStateCallback timerCallback;
    public ImageView apngView;
    public TextView progressText;
    /**
     * Decremented on the scheduler thread and read on the main thread by updateTask.
     */
    public int remainingSeconds;
    public ScheduledExecutorService scheduler;
    public ScheduledFuture<?> tickFuture;
    /**
     * Cleared at zero or by stop. tickTask does nothing while it is false.
     */
    public boolean running;
    /**
     * One tick per 1000 ms, so each tick takes one second off the count.
     */
    public int tickIntervalMs;

    public RingGradientProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        running = false;
        tickIntervalMs = 1000;

        initView();
    }

    public RingGradientProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        running = false;
        tickIntervalMs = 1000;

        initView();
    }

    public RingGradientProgress(Context context) {
        super(context);

        running = false;
        tickIntervalMs = 1000;

        initView();
    }

    public final void initView() {
        View root = LayoutInflater.from(this.getContext()).inflate(R.layout.tme_ring_progress_bar, this);

        progressText = root.findViewById(R.id.tv_progress);
        apngView = root.findViewById(R.id.iv_progress);
    }

    public void start() {
        this.running = true;

        /* 防休眠 */
        releaseWakeLock();

        // Any earlier lock is released first, so repeated start calls never stack locks. The
        // partial lock keeps the CPU awake, so ticks keep coming with the screen off.
        PowerManager powerManager = (PowerManager) this.getContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TME::QuestionVote");
        wakeLock.acquire();

        // The scheduler is created lazily and reused across starts. stop shuts it down and nulls
        // it, so the next start builds a fresh one.
        if(scheduler == null)
        {
            scheduler = Executors.newScheduledThreadPool(1);
        }

        // Cancels without interrupting, which lets a tick in progress finish and leaves only one
        // schedule active.
        if(tickFuture != null && !tickFuture.isCancelled() ) {
            tickFuture.cancel(false);
        }

        tickFuture = null;

        // The first tick comes after one full interval. For example, with 10 seconds set, the
        // label reads 9 after about 1 s and 0 after about 10 s.
        tickFuture
                = scheduler.scheduleAtFixedRate(
                        tickTask, tickIntervalMs, tickIntervalMs, TimeUnit.MILLISECONDS);

        // The animation loads only when getApngAnimUrl finds the timer image as a local file. Its
        // empty-string result skips loading.
        if(apngView != null) {
            String url = getApngAnimUrl();
            if(!TextUtils.isEmpty(url)) {
                ComponentInitializer.getInstance().loadImage(url,
                        apngView,
                        new ComponentInitializer.ImageLoadOptions(Integer.MAX_VALUE, true, false));
            }
        }

    }

    public void stop() {
        this.running = false;

        // Pending update and finish posts are removed, so a stopped timer can't write the question
        // or fire a timeout afterwards. releaseTask is not removed, but it only releases while
        // running is false.
        removeCallbacks(finishTask);
        removeCallbacks(updateTask);

        releaseWakeLock();

        if(tickFuture != null && !tickFuture.isCancelled() ) {
            tickFuture.cancel(false);
        }

        tickFuture = null;

        if(this.scheduler != null) {

            // shutdownNow interrupts the scheduler thread, and the field is then nulled so start
            // makes a new scheduler.
            scheduler.shutdownNow();
        }
        this.scheduler = null;

        ApngController controller = ApngController.fromView(apngView);
        if(controller != null && controller.playing)
            controller.stop();
    }

    public Runnable tickTask = new Runnable() {
        @Override
        public void run() {

            // A tick already queued after stop or expiry exits here.
            if(!running) {
                return;
            }

            remainingSeconds --;

            post(updateTask);

            // Reaching zero ends the countdown. Starting at zero also ends it on the first tick,
            // because the decrement gives -1.
            if(remainingSeconds <= 0) {
                ApngController controller = ApngController.fromView(apngView);
                if (controller != null && controller.playing)
                    controller.stop();


                // running is cleared before posting, so a later tick can't post finishTask again.
                // The timeout is handed off only when a callback is registered.
                if(timerCallback != null && running)
                {
                    running = false;
                    post(finishTask);
                }

                running = false;
                // The release is posted to the view thread like the other tasks. See releaseTask.
                post(releaseTask);
            }
        }
    };

    public Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Reads the shared count on the main thread and stores it as the current question's
            // expire. It reaches the question through the callback's window, its helper, the
            // manager and the manager's data holder, and each cast throws if the object is another
            // type.
            if(timerCallback != null) {
                int seconds = remainingSeconds;
                OptionHelper helper = ((QuestionMultiLineWindow.TimerStateHandler) timerCallback).window.optionHelper;
                if(helper != null) {
                    QuestionBean question = ((QuestionDataHolder) ((QuestionPresenterOptionHelper) helper).manager.questionData).currentQuestion;
                    if(question != null) {
                        question.expire = seconds;
                    }
                }
            }
            // The label shows the count clamped to the range 0 to 999.
            if(progressText != null)
                progressText.setText(String.valueOf(getDisplayExpire()));
        }
    };

    public Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread after expiry and hands the timeout to the manager, reached
            // through the callback's window helper.
            TimerStateCallback callback = timerCallback;
            if(callback != null) {
                OptionHelper helper = ((QuestionMultiLineWindow.TimerStateHandler) callback).window.optionHelper;
                if(helper != null) {
                    QuestionManager manager = ((QuestionPresenterOptionHelper) helper).manager;
                    if(manager.questionActive) {
                        manager.timedOut = true;
                    }
                    manager.timedOut = false;
                    manager.onQuestionTimeout();
                }
            }
        }
    };

    /**
     * Runs on the view thread, like start() and stop(), so the wake lock is only touched there. A
     * lock taken by a later start() is kept.
     */
    public Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            if(!running) {
                releaseWakeLock();
            }
        }
    };

    /**
     * Can be called any number of times: it releases the lock only if it is held, then forgets it.
     */
    public final void releaseWakeLock() {
        if(wakeLock == null) {
            return;
        }

        if(wakeLock.isHeld()) {
            wakeLock.release();
        }

        wakeLock = null;
    }

    /**
     * Stores the count and updates the label at once. The display is clamped, so -3 shows 0 and
     * 1200 shows 999.
     */
    public void setRemainingSeconds(int expire, int progress) {
        remainingSeconds = expire;
        progressText.setText(String.valueOf(getDisplayExpire()));
    }

    private int getDisplayExpire() {
        return Math.min(999, Math.max(0, remainingSeconds));
    }

    /**
     * updateTask and finishTask cast this callback to QuestionMultiLineWindow.TimerStateHandler to
     * reach the window's option helper.
     */
    public void setITimerStateCallback(TimerStateCallback callback) {
        timerCallback = callback;
    }

    private String getApngAnimUrl() {
        // PathUtil maps the timer image name to a local path. A file URI string is returned only
        // when that path is an existing regular file; otherwise the result is an empty string,
        // which start treats as no animation.
        String localPath = PathUtil.getImagePath(getResources().getString(R.string.tme_quesiton_progress_timer));

        if(TextUtils.isEmpty(localPath)) {
            return "";
        }

        File imgFile = new File(localPath);
        if(imgFile.isFile() && imgFile.exists())
        {
            Uri localUri = Uri.fromFile(imgFile);
            if(localUri != null)
            {
                return localUri.toString();
            }
        }
        return "";
    }

    /* 进度条回调函数 */
    public interface TimerStateCallback {
    }
}
