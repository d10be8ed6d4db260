/*
 * Builds the vivo launcher intent carrying package name, class name and count under its own keys,
 * then passes it to the inherited sendIntentExplicitly.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Collections;
import java.util.List;

/**
 * Sends the badge count to the vivo launcher as its notification-number broadcast.
 */
public class VivoBadgeChannel extends BadgeChannel {

    public VivoBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "vivo";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", componentName.getPackageName());
        intent.putExtra("className", componentName.getClassName());
        // The count goes through as an int unchanged, so zero is sent as 0 with no special case. A
        // true result means only that no exception was thrown.
        intent.putExtra("notificationNum", num);
        sendIntentExplicitly(context, intent);
        return true;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("com.bbk.launcher2");
    }
}
