/*
 * Builds the Apex counter intent with package, count and class extras and passes it to the
 * inherited sendIntentExplicitly.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Collections;
import java.util.List;

/**
 * Sends the badge count to the Apex launcher as its counter broadcast.
 */
public class ApexBadgeChannel extends BadgeChannel {

    public ApexBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "apex";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        Intent intent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
        intent.putExtra("package", componentName.getPackageName());
        intent.putExtra("count", num);
        intent.putExtra("class", componentName.getClassName());
        sendIntentExplicitly(context, intent);
        // Returned whenever the send returns; an exception thrown by the send reaches the caller
        // instead.
        return true;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("com.anddoes.launcher");
    }
}
