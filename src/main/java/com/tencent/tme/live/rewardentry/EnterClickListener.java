/*
 * Opens the reward dialog. A click does nothing until the entry has rewardInfo. The first click
 * builds the dialog and caches it on the entry view. Every click sets the progress for the current
 * count and refreshes the box list.
 */
package com.tencent.tme.live.rewardentry;

import android.view.View;

import com.tencent.tme.live.reward.RewardDialog;
import com.tencent.tme.live.reward.RewardEnterView;

/**
 * A click on the treasure-box entry opens the box list at the current progress.
 */
public class EnterClickListener implements View.OnClickListener {

    public final RewardEnterView enterView;

    public EnterClickListener(RewardEnterView enterView) {
        this.enterView = enterView;
    }

    @Override
    public void onClick(View v) {
        if (enterView.rewardInfo == null) {
            return;
        }
        if (enterView.rewardDialog == null) {
            enterView.rewardDialog = new RewardDialog(enterView, enterView.rewardInfo);
        }
        enterView.rewardDialog.progressView.setProgress(enterView.rewardInfo.getProgress(enterView.count));
        enterView.rewardDialog.boxAdapter.refresh();
        // A click while the dialog is already open only refreshes it.
        if (!enterView.rewardDialog.isShowing()) {
            enterView.rewardDialog.show();
        }
    }
}
