/*
 * Reuses HuaweiBadgeChannel's provider call and changes only the target URI, the channel name and
 * the launcher package.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

/**
 * Honor launchers take the Huawei badge call on their own settings provider.
 */
public class HonorBadgeChannel extends HuaweiBadgeChannel {

    public HonorBadgeChannel(ComponentName componentName) {
        super(componentName);
        // This runs after the parent's field initializer, so this value replaces the Huawei URI.
        uri = Uri.parse("content://com.hihonor.android.launcher.settings/badge/");
    }

    @Override
    public String getChannelName() {
        return "honor";
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("com.hihonor.android.launcher");
    }
}
