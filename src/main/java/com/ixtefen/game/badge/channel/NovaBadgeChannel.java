package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Collections;
import java.util.List;

/**
 * Badge support for the launcher com.teslacoilsw.launcher, written through the unread_count
 * provider.
 */
public class NovaBadgeChannel extends BadgeChannel {

    private static final String TAG = "tag";
    private static final String COUNT = "count";

    private static final String CONTENT_URI = "content://com.teslacoilsw.notifier/unread_count";

    public NovaBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "Nova";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        ContentValues contentValues = new ContentValues();
        // The tag is "package/class", e.g. "com.example.app/com.example.app.Main".
        contentValues.put(TAG, componentName.getPackageName() + "/" + componentName.getClassName());
        contentValues.put(COUNT, num);
        context.getContentResolver().insert(Uri.parse(CONTENT_URI), contentValues);
        // Always returns false, even when the insert completes without an exception.
        return false;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("com.teslacoilsw.launcher");
    }
}
