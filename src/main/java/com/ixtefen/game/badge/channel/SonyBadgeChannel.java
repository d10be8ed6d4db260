/*
 * Chooses between two delivery paths on each call. If a provider with the Sony home resource
 * authority resolves, it inserts a row with count, package and activity into that provider's badge
 * table. Otherwise it builds the older broadcast, whose extra keys all share one prefix, and sends
 * it explicitly.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Arrays;
import java.util.List;

/**
 * Writes the badge into the Sony home's badge provider where it is installed, otherwise sends the
 * older Sony home broadcast.
 */
public class SonyBadgeChannel extends BadgeChannel {

    private static final String PROVIDER_AUTHORITY = "com.sonymobile.home.resourceprovider";
    private static final String INTENT_ACTION = "com.sonyericsson.home.action.UPDATE_BADGE";
    private static final String INTENT_EXTRA = "com.sonyericsson.home.intent.extra.badge.";

    public SonyBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "sony";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        // Checked on every call rather than cached, so installing or removing the provider
        // switches the path on the next update.
        if (context.getPackageManager().resolveContentProvider(PROVIDER_AUTHORITY, 0) != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("badge_count", num);
            contentValues.put("package_name", componentName.getPackageName());
            contentValues.put("activity_name", componentName.getClassName());
            context.getContentResolver().insert(Uri.parse("content://" + PROVIDER_AUTHORITY + "/badge"), contentValues);
            // Returns true whatever insert returned.
            return true;
        }
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra(INTENT_EXTRA + "PACKAGE_NAME", componentName.getPackageName());
        intent.putExtra(INTENT_EXTRA + "ACTIVITY_NAME", componentName.getClassName());
        // The older broadcast takes the count as text, e.g. 5 becomes "5".
        intent.putExtra(INTENT_EXTRA + "MESSAGE", String.valueOf(num));
        // Hides the badge for zero or negative counts, e.g. num 0 sends SHOW_MESSAGE false
        // together with MESSAGE "0".
        intent.putExtra(INTENT_EXTRA + "SHOW_MESSAGE", num > 0);
        sendIntentExplicitly(context, intent);
        return true;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Arrays.asList("com.sonyericsson.home", "com.sonymobile.home");
    }
}
