package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Collections;
import java.util.List;

/**
 * Asus launchers read the default badge broadcast with one extra count.
 */
public class AsusBadgeChannel extends BadgeChannel {

    public AsusBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "asus";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        Intent intent = new Intent(DEFAULT_INTENT_ACTION);
        intent.putExtra("badge_count", num);
        intent.putExtra("badge_count_package_name", componentName.getPackageName());
        intent.putExtra("badge_count_class_name", componentName.getClassName());
        // The Asus launcher also reads a count of important messages; none here.
        intent.putExtra("badge_vip_count", 0);
        sendIntentExplicitly(context, intent);
        return true;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("com.asus.launcher");
    }
}
