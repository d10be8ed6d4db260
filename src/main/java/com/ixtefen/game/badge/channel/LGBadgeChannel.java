/*
 * Delegates sending to a new DefaultBadgeChannel for the same component. LG therefore differs from
 * the default channel only in its name, its manufacturer value and its launcher packages.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.Context;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * LG launchers read the default badge broadcast, sent by DefaultBadgeChannel. LG devices report
 * the manufacturer "LGE".
 */
public class LGBadgeChannel extends BadgeChannel {

    public LGBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "LG";
    }

    @Override
    public List<String> manufacturerArray() {
        return Collections.singletonList("lge");
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        // A fresh delegate is made on every call; it holds only the component, so nothing carries
        // over between calls.
        return new DefaultBadgeChannel(componentName).changeBadge(context, num);
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Arrays.asList("com.lge.launcher", "com.lge.launcher2", "com.lge.launcher3");
    }
}
