package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * LG launchers read the default badge broadcast. LG devices report the manufacturer "LGE".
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
        Intent intent = new Intent(DEFAULT_INTENT_ACTION);
        intent.putExtra("badge_count", num);
        intent.putExtra("badge_count_package_name", componentName.getPackageName());
        intent.putExtra("badge_count_class_name", componentName.getClassName());
        sendIntentExplicitly(context, intent);
        return true;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Arrays.asList("com.lge.launcher", "com.lge.launcher2", "com.lge.launcher3");
    }
}
