/*
 * Floating entry for treasure boxes that counts the viewer's watch seconds for the current day and
 * shows or hides itself based on the fetched box data. init inflates the 46 by 40 dp layout,
 * restores today's count from preferences (resetting it on a new day) and requests the box list.
 * onRewardInfo stores the result, marks the boxes that are ready at the current count and starts a
 * one-second Timer. Its CountTask raises count, saves it every third tick, marks boxes again and
 * posts EnterStateUpdater to the UI thread. count, rewardInfo and the timer fields are shared
 * between the timer thread and the UI.
 */
package com.tencent.tme.live.reward;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.framework.view.base.TMESwitchView;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.TreasureBoxBean;
import com.tencent.tme.live.report.TmeReporter;
import com.tencent.tme.live.rewardentry.EnterClickListener;
import com.tencent.tme.live.rewardentry.EnterStateUpdater;
import com.tencent.tme.live.util.LogBuilder;
import com.tencent.tme.live.util2.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 宝箱入口
 */
public class RewardEnterView extends FrameLayout {
    public TextView contentView;
    public TMEImageView hotIcon;
    public TMESwitchView enterSwitch;
    public TreasureBoxBean rewardInfo;
    public RewardDialog rewardDialog;
    public int count;
    public int countLimit;
    public CountTask countTask;
    public Timer refreshTimer;
    public boolean dismissed = false;
    public Context context;

    /**
     * Sets dismissed so later showEntry calls keep the view hidden, then stops counting.
     */
    public void dismiss() {
        dismissed = true;
        this.setVisibility(GONE);
        stopTimer();
    }

    public void init(Context context) {
        this.context = context;
        int width = DensityUtils.dpToPx(context, 46);
        int height = DensityUtils.dpToPx(this.context, 40);
        setLayoutParams(new LayoutParams(width, height));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.tme_reward_view, this);
        contentView = view.findViewById(R.id.text_content);
        ImageLoaderUtil.setBackgroundResource(R.string.reward_bg_reward_enter_text, contentView);
        enterSwitch = view.findViewById(R.id.img_enter);
        enterSwitch.setTouchable(false);
        enterSwitch.setCheck(false);
        enterSwitch.setOnClickListener(new EnterClickListener(this));
        hotIcon = view.findViewById(R.id.img_hot_icon);

        //恢复状态
        String lastDate = PrefsUtil.getString2(ConfigKeys.getKey("reward_date"), "");
        Date curDate = new Date();
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(curDate);
        // Dates are compared as yyyy-MM-dd strings in the default locale. When no date is stored
        // or the stored date differs from today, the saved count time is set to 0 and today's date
        // is stored, so each calendar day starts a new count.
        if (!lastDate.equals(currentDate)) {
            //一天一个计时周期
            ConfigKeys.saveCountTime(0);
            Date date = new Date();
            String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
            PrefsUtil.putString2(ConfigKeys.getKey("reward_date"), dateString);
        }
        // count resumes from the saved value. For example, a session that stopped at 5 resumes at
        // 3, the last saved multiple of three.
        count = PrefsUtil.getInt2(ConfigKeys.getKey("reward_count_time"), 0);
        TmeLog.debug("RewardEnterView", LogBuilder.begin("initCountTime:").append(count).toString());
        loadRewardInfo();
    }

    private void onRewardInfo(TreasureBoxBean rewardInfo) {
        // A null bean, which handleBoxList passes when the server result is not 0 or data is
        // missing, hides the entry for good because dismiss also sets dismissed.
        if (rewardInfo == null) {
            dismiss();
            return;
        }
        this.rewardInfo = rewardInfo;
        //更新进度
        rewardInfo.markReadyBoxes(count);
        // The interval of the last box is the count at which CountTask stops.
        countLimit = this.rewardInfo.endThreshold;
        // post runs the state update on the UI thread; this call passes false, while CountTask
        // passes the result of markReadyBoxes.
        post(new EnterStateUpdater(RewardEnterView.this, false));
        if (this.rewardInfo.allReceived()) {
            dismiss();
        } else {
            //显示
            showEntry();
            TmeReporter.getInstance().report("BoxEntryShow");
        }
        //周期计数
        if (this.rewardInfo.getRemainingInterval(count) > 0) {
            // The timer starts only when getRemainingInterval reports time left. Any old timer is
            // stopped first, and stopTimer nulls both fields, so a fresh Timer and CountTask are
            // created; a cancelled Timer or TimerTask cannot be scheduled again.
            stopTimer();
            if (refreshTimer == null) {
                refreshTimer = new Timer();
            }
            if (countTask == null) {
                countTask = new CountTask();
            }
            // The first tick comes after one second, then one tick every second.
            refreshTimer.schedule(countTask, 1000, 1000);
        }
    }

    public RewardEnterView(Context context) {
        super(context);
        init(context);
    }

    public RewardEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void loadRewardInfo() {
        // handleBoxList does not call back on a non-200 code, so in that case the view stays as it
        // is.
        TreasureBoxApi.fetchBoxList(this::onRewardInfo);
    }

    public void showEntry() {
        if (dismissed) return;
        if (rewardInfo == null) return;
        setVisibility(VISIBLE);
    }

    /**
     * synchronized because it is called both on the UI side (dismiss, onRewardInfo) and from
     * CountTask on the Timer thread.
     */
    public final synchronized void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.purge();
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (countTask != null) {
            countTask.cancel();
            countTask = null;
        }
    }

    public class CountTask extends TimerTask {

        /**
         * When set, ticks still fire but leave count, the saved value and the boxes untouched.
         */
        public boolean paused = false;

        @Override
        public void run() {
            if (paused) {
                TmeLog.debug("RewardEnterView", "count is pause!!!");
                return;
            }
            count++;
            //定时保存，最多三秒钟误差
            if (count % 3 == 0) {
                // Saves at counts 3, 6, 9 and so on.
                ConfigKeys.saveCountTime(count);
            }
            // markReadyBoxes reports whether any box changed state at this count. The update is
            // posted because views may only be touched on the UI thread.
            boolean changed = rewardInfo.markReadyBoxes(count);
            post(new EnterStateUpdater(RewardEnterView.this, changed));
            // The final count is saved even when it is not a multiple of three; for example, a
            // limit of 100 is saved at 100 rather than left at 99.
            if (count >= countLimit) {
                TmeLog.debug("RewardEnterView", "count is stop!!!");
                ConfigKeys.saveCountTime(count);
                stopTimer();
            }
        }
    }
}
