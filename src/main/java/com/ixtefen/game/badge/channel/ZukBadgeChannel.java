/*
 * Sets the badge count by calling a badge content provider's setAppBadgeCount method. The Bundle
 * carries the count and a null shortcut-ID list, and success means the provider returned any
 * Bundle.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Collections;
import java.util.List;

public class ZukBadgeChannel extends BadgeChannel {

    private final Uri uri = Uri.parse("content://com.android.badge/badge");
    private static final String METHOD = "setAppBadgeCount";
    private static final String KEY_APP_SHORTCUT_CUSTOM_ID = "app_shortcut_custom_id";
    private static final String KEY_APP_BADGE_COUNT = "app_badge_count";

    public ZukBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "zuk";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        Bundle extras = new Bundle();
        extras.putStringArrayList(KEY_APP_SHORTCUT_CUSTOM_ID, null);
        extras.putInt(KEY_APP_BADGE_COUNT, num);
        // A null reply is reported as failure. Exceptions from the call reach the caller.
        Bundle result = context.getContentResolver().call(uri, METHOD, null, extras);
        boolean isSuccess = result != null;
        return isSuccess;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("com.zui.launcher");
    }
}
