package com.ixtefen.game.badge.channel;

import android.content.ComponentName;

import java.util.Collections;
import java.util.List;

/**
 * OnePlus launchers take the setAppBadgeCount call on com.android.badge, as Zuk's do.
 */
public class OnePlusBadgeChannel extends ZukBadgeChannel {

    public OnePlusBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "OnePlus";
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("net.oneplus.launcher");
    }
}
