package com.tencent.tme.live.page;

import android.content.Context;
import android.view.View;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.reward.RewardEnterView;
import com.tencent.tme.live.reward.operation.H5EntryView;
import com.tencent.tme.live.room.RoomController;
import com.tencent.tme.live.shatter.LiveShatterView;
import com.tencent.tme.live.shatter.RightSideBar;
import com.tencent.tmes.live.redpacket.RedPacketEntry;

import java.util.List;

/**
 * The live page's views that full screen changes: the background, the title bar, the tabs, the
 * side bar, the player's margins and the operation entries.
 */
public class LivePageController {
    public final LiveShatterView shatterView;
    public final Context context;
    public TMEImageView backgroundView;
    public View headerView, tabBar, bottomView;
    public RewardEnterView rewardEnterView;
    public H5EntryView h5EntryView;
    public RedPacketEntry redPacketEntry;
    public List tabList;
    public RightSideBar tabManager;

    public LivePageController(LiveShatterView shatterView) {
        this.shatterView = shatterView;
        this.context = shatterView.activity;
        backgroundView = shatterView.bgImage;
        headerView = shatterView.activity.findViewById(R.id.titlebar);
        tabBar = shatterView.leftSideBar;
        bottomView = shatterView.liveBar;
        tabList = shatterView.itemList;
        tabManager = shatterView.sideBarHolder;
    }

    /** Told of full screen by the room's scale switch. */
    public class FullScreenCallback implements RoomController.OnScaleListener {
        public final LivePageController controller = LivePageController.this;
    }

    /** The side bar, which full screen hides; the entries that the room page holds now are picked up here. */
    public View getMenuView() {
        rewardEnterView = shatterView.rewardEnterView;
        h5EntryView = shatterView.h5EntryView;
        redPacketEntry = shatterView.redPacketEntry;
        return shatterView.rightSideBar;
    }

    public void adjustTopArea(boolean fullScreen) {
        shatterView.applyFullScreenLayout(fullScreen);
    }

    public void adjustBottomArea(boolean fullScreen) {
        shatterView.setPlayerMargins(fullScreen);
        shatterView.playContainer.requestLayout();
    }

    public void onFullScreenChanged(boolean fullScreen) {
        shatterView.notifyZoomState(fullScreen);
    }
}
