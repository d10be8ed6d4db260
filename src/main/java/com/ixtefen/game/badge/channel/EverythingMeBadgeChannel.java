/*
 * Sets an app icon badge count by inserting a row into a launcher content provider. The row holds
 * the component's package name, its activity class name and the count. The class also names the
 * one launcher package this route applies to.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Collections;
import java.util.List;

public class EverythingMeBadgeChannel extends BadgeChannel {

    private static final String CONTENT_URI = "content://me.everything.badger/apps";

    private static final String COLUMN_PACKAGE_NAME = "package_name";
    private static final String COLUMN_ACTIVITY_NAME = "activity_name";
    private static final String COLUMN_COUNT = "count";

    public EverythingMeBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "EverythingMe";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_PACKAGE_NAME, componentName.getPackageName());
        contentValues.put(COLUMN_ACTIVITY_NAME, componentName.getClassName());
        contentValues.put(COLUMN_COUNT, num);
        // The insert's returned Uri is ignored, so the method reports true whenever insert returns
        // without throwing. Any exception reaches the caller through the throws clause.
        context.getContentResolver().insert(Uri.parse(CONTENT_URI), contentValues);
        return true;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("me.everything.launcher");
    }
}
