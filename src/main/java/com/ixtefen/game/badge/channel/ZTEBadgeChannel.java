/*
 * Puts the count and the flattened component into a Bundle and calls the corner-mark provider's
 * setAppUnreadCount through ContentResolver.call. The boolean result depends on whether a Bundle
 * comes back.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Collections;
import java.util.List;

/**
 * Sets the badge by calling setAppUnreadCount on the launcher's corner-mark provider.
 */
public class ZTEBadgeChannel extends BadgeChannel {

    /**
     * Private and final, so subclasses such as NubiaBadgeChannel always call this same provider.
     */
    private final Uri uri = Uri.parse("content://com.android.launcher3.cornermark.unreadbadge");
    private static final String METHOD = "setAppUnreadCount";

    public ZTEBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "ZTE";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("app_badge_count", num);
        // flattenToString keeps the full class name, e.g.
        // com.example.app/com.example.app.MainActivity.
        extras.putString("app_badge_component_name", componentName.flattenToString());
        // Success means a non-null Bundle came back. Exceptions from call reach the caller.
        Bundle result = context.getContentResolver().call(uri, METHOD, null, extras);
        return result != null;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("com.zte.mifavor.launcher");
    }
}
