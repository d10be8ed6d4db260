/*
 * Hands badge changes to a DefaultBadgeChannel built from the same component and created on first
 * use. A device counts as supported if either the superclass check or the delegate's check passes.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.Context;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Arrays;
import java.util.List;

public class SamsungBadgeChannel extends BadgeChannel {

    /**
     * Created by initDefaultChannel and then reused. Both changeBadge and isSupportBadge call the
     * initializer first, so neither sees it null in practice.
     */
    private BadgeChannel defaultBadgeChannel;

    public SamsungBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "samsung";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        boolean result = false;
        initDefaultChannel();

        if (defaultBadgeChannel != null && defaultBadgeChannel.isSupportBadge(context)) {
            // If the delegate reports no support, no change is attempted and false is returned.
            result = defaultBadgeChannel.changeBadge(context, num);
        }
        return result;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Arrays.asList("com.sec.android.app.launcher", "com.sec.android.app.twlauncher");
    }

    @Override
    public boolean isSupportBadge(Context context) {
        initDefaultChannel();
        // The superclass check runs first, and the delegate is consulted only when it returns
        // false.
        return super.isSupportBadge(context) || (defaultBadgeChannel != null && defaultBadgeChannel.isSupportBadge(context));
    }

    private void initDefaultChannel() {
        if (defaultBadgeChannel == null) {
            defaultBadgeChannel = new DefaultBadgeChannel(componentName);
        }
    }
}
