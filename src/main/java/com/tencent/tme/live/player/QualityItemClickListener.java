/*
 * Handles a click on one stream-quality entry. It keeps the adapter and the stream it was built
 * for; a click hides the adapter's quality view after a 500 argument, then hands that stream and
 * view to PlayerQualitySetView.selectQuality, so the panel closes before the new quality is
 * chosen.
 */
package com.tencent.tme.live.player;

import android.view.View;

import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.room.PlayerQualityAdapter;
import com.tencent.tme.live.room.PlayerQualitySetView;

public class QualityItemClickListener implements android.view.View.OnClickListener {

        public final PlayerQualityAdapter qualityPanel;
        public final RoomInfoBean.StreamInfo qualityItem;

        public QualityItemClickListener(PlayerQualityAdapter qualityPanel, RoomInfoBean.StreamInfo qualityItem) {
            this.qualityPanel = qualityPanel;
            this.qualityItem = qualityItem;
        }

        @Override
        public void onClick(View paramView) {
            this.qualityPanel.qualityView.hide(500L);
            PlayerQualitySetView.selectQuality(this.qualityPanel.qualityView, this.qualityItem);
        }
    }
