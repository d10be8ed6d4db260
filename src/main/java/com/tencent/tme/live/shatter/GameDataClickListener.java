package com.tencent.tme.live.shatter;

import android.view.View;

/**
 * The game-data entry in full screen: leaves full screen and opens the side bar's game data tab.
 */
public class GameDataClickListener implements View.OnClickListener {
    public final LiveShatterView shatterView;

    public GameDataClickListener(LiveShatterView shatterView) {
        this.shatterView = shatterView;
    }

    @Override
    public void onClick(View v) {
        if (shatterView.roomViews != null) {
            shatterView.roomViews.scaleSwitch.setCheck(false);
        }
        if (shatterView.sideBarHolder != null) {
            shatterView.sideBarHolder.selectTab(RightSideBar.TAB_GAME_DATA);
        }
    }
}
