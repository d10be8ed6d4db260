package com.ixtefen.game.badge.channel;

import android.content.ComponentName;

import java.util.Collections;
import java.util.List;

/**
 * OPPO launchers take the setAppBadgeCount call on com.android.badge, as Zuk's do.
 */
public class OppoBadgeChannel extends ZukBadgeChannel {

    public OppoBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "oppo";
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("com.oppo.launcher");
    }
}
