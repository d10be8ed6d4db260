package com.tencent.tme.live.rewardentry;

import android.view.View;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.reward.RewardEnterView;

import java.util.Locale;

/**
 * Shows the counted time on the entry: the time left to the next box, or "receive" with the hot
 * icon while a box is ready; an open box list follows the progress.
 */
public class EnterStateUpdater implements Runnable {

    public final RewardEnterView enterView;
    public final boolean changed;

    public EnterStateUpdater(RewardEnterView enterView, boolean changed) {
        this.enterView = enterView;
        this.changed = changed;
    }

    @Override
    public void run() {
        if (enterView.rewardInfo == null) {
            return;
        }
        int remaining = enterView.rewardInfo.getRemainingInterval(enterView.count);
        boolean ready = enterView.rewardInfo.hasNetworking;
        if (ready || remaining <= 0) {
            enterView.contentView.setText(R.string.tme_receiving);
        } else {
            enterView.contentView.setText(String.format(Locale.US, "%02d:%02d", remaining / 60, remaining % 60));
        }
        enterView.hotIcon.setVisibility(ready ? View.VISIBLE : View.GONE);
        if (enterView.rewardDialog != null) {
            enterView.rewardDialog.progressView.setProgress(enterView.rewardInfo.getProgress(enterView.count));
            if (changed) {
                enterView.rewardDialog.boxAdapter.refresh();
            }
        }
    }
}
