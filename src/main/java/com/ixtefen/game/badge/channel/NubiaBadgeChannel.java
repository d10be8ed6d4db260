/*
 * Inherits ZTEBadgeChannel's setAppUnreadCount provider call unchanged and overrides only the
 * channel name and its launcher package.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;

import java.util.Collections;
import java.util.List;

/**
 * Nubia launchers take the ZTE corner-mark call.
 */
public class NubiaBadgeChannel extends ZTEBadgeChannel {

    public NubiaBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "nubia";
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("cn.nubia.launcher");
    }
}
