/*
 * Static entry points for Unity, each forwarding to the BadgeController singleton with the current
 * Unity activity as context and returning its JSON status string.
 */
package com.ixtefen.game.badge;

import com.unity3d.player.UnityPlayer;

public class UnityBridge {

    /**
     * Unity 调用入口
     * @param badgeCount
     * @return
     */
    public static String setBadge(int badgeCount){
        return BadgeController.getInstance().setBadge(UnityPlayer.currentActivity, badgeCount);
    }

    /**
     * Unity 调用入口
     * @return
     */
    public static String channelInfo(){
        return BadgeController.getInstance().getChannelInfo(UnityPlayer.currentActivity);
    }
}
