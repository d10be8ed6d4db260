/*
 * Builds an ADW counter intent that names the target component by package and class and carries
 * the count, then passes it to the inherited sendIntentExplicitly.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Arrays;
import java.util.List;

/**
 * Sends the badge count to the ADW launcher as its counter broadcast.
 */
public class AdwBadgeChannel extends BadgeChannel {

    public AdwBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "adw";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        Intent intent = new Intent("org.adw.launcher.counter.SEND");
        intent.putExtra("PNAME", componentName.getPackageName());
        intent.putExtra("CNAME", componentName.getClassName());
        intent.putExtra("COUNT", num);
        sendIntentExplicitly(context, intent);
        // true means only that the send returned; any exception from it propagates to the caller.
        return true;
    }

    @Override
    public List<String> getLauncherPackageName() {
        // Two package names, so both ADW variants get the same intent.
        return Arrays.asList("org.adw.launcher", "org.adwfreak.launcher");
    }
}
