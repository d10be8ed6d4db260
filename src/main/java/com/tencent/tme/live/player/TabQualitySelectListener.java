/*
 * Makes checking a tab act like clicking a quality entry. When its tab becomes checked, the
 * listener hides the adapter's quality view and selects the stream it was created with.
 */
package com.tencent.tme.live.player;

import com.tencent.tme.live.framework.view.base.TMETabView;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.room.PlayerQualityAdapter;
import com.tencent.tme.live.room.PlayerQualitySetView;

public class TabQualitySelectListener implements TMETabView.OnTabCheckChangeListener {

        public final PlayerQualityAdapter qualityPanel;
        public final RoomInfoBean.StreamInfo qualityItem;

        public TabQualitySelectListener(PlayerQualityAdapter qualityPanel, RoomInfoBean.StreamInfo qualityItem) {
            this.qualityPanel = qualityPanel;
            this.qualityItem = qualityItem;
        }

        @Override
        public void onCheckChanged(int checkId, boolean isChecked){
                // Unchecking is ignored, so only the tab that gains the check causes a selection;
                // checkId is never read.
                if (isChecked) {
                        this.qualityPanel.qualityView.hide(500L);
                        PlayerQualitySetView.selectQuality(this.qualityPanel.qualityView, this.qualityItem);
                }
        }
}
