/*
 * Sets the badge count in two steps on each call. First it writes a row to a launcher-specific
 * badge table, updating the row if one exists or inserting one if not. Then it calls
 * setAppBadgeCount on a second provider, with the count in a Bundle. Only the second step decides
 * the returned result, and the first step swallows its own query failures.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Collections;
import java.util.List;

public class LenovoBadgeChannel extends BadgeChannel {

    private final Uri uri = Uri.parse("content://com.android.badge/badge");
    private final Uri lenovoBadgesUri = Uri.parse("content://com.lenovo.launcher.badge/lenovo_badges");
    private static final String METHOD = "setAppBadgeCount";
    private static final String KEY_APP_SHORTCUT_CUSTOM_ID = "app_shortcut_custom_id";
    private static final String KEY_APP_BADGE_COUNT = "app_badge_count";

    public LenovoBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "lenovo";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        setLenovoBadge(context, num);
        Bundle extras = new Bundle();
        // A null list is stored under the shortcut key, so the call carries only the count.
        extras.putStringArrayList(KEY_APP_SHORTCUT_CUSTOM_ID, null);
        extras.putInt(KEY_APP_BADGE_COUNT, num);
        Bundle result = context.getContentResolver().call(uri, METHOD, null, extras);
        // A null Bundle means failure, and any non-null Bundle means success, whatever it
        // contains.
        boolean isSuccess = result != null;
        return isSuccess;
    }

    private void setLenovoBadge(Context context, int num) {
        ContentValues contentValues = new ContentValues();
        Cursor cursor;
        try {
            contentValues.put("package", componentName.getPackageName());
            contentValues.put("class", componentName.getClassName());
            contentValues.put("badgecount", num);
            contentValues.put("extraData", "");
            // query is inherited from the superclass. The lookup matches this app's package from
            // the context, while the written values use the component's package.
            cursor = query(context.getContentResolver(), lenovoBadgesUri, new String[]{"package",
                    "class", "badgecount", "extraData"}, "package=?", new String[]{context.getPackageName()}, null);
        } catch (Exception e) {
            // If building the values or querying throws, the table write is skipped silently and
            // changeBadge still goes on to the provider call.
            return;
        }
        // Update the existing row for this package, otherwise insert a new one
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    context.getContentResolver().update(lenovoBadgesUri, contentValues, "package=?",
                            new String[]{context.getPackageName()});
                }
                // When rows exist but moveToFirst fails, nothing is written, and the method still
                // returns before the insert.
                return;
            }
            context.getContentResolver().insert(lenovoBadgesUri, contentValues);
        } finally {
            // The cursor is closed on every path once queried, including when update or insert
            // throws.
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("com.lenovo.launcher");
    }
}
