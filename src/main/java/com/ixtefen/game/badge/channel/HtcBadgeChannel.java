/*
 * Sends two HTC launcher intents in sequence for each badge change. One names the component and
 * the other names only the package, and both carry the same count.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Collections;
import java.util.List;

/**
 * Sends the badge count to the HTC launcher twice: as a notification count for the component and
 * as a shortcut count for the package.
 */
public class HtcBadgeChannel extends BadgeChannel {

    public HtcBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "htc";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        Intent notificationIntent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        // flattenToShortString shortens the class when it sits in the package, e.g.
        // com.example.app/.MainActivity.
        notificationIntent.putExtra("com.htc.launcher.extra.COMPONENT", componentName.flattenToShortString());
        notificationIntent.putExtra("com.htc.launcher.extra.COUNT", num);
        sendIntentExplicitly(context, notificationIntent);

        // Reached only if the first send did not throw; an exception there skips this shortcut
        // update.
        Intent shortcutIntent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        shortcutIntent.putExtra("packagename", componentName.getPackageName());
        shortcutIntent.putExtra("count", num);
        sendIntentExplicitly(context, shortcutIntent);
        return true;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("com.htc.launcher");
    }
}
