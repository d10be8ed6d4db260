/*
 * Packs package, class and count into a Bundle and calls the launcher provider's change_badge
 * method through ContentResolver.call. It returns whether a result Bundle came back.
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
 * Sets the badge by calling change_badge on the Huawei launcher's settings provider.
 */
public class HuaweiBadgeChannel extends BadgeChannel {

    /**
     * Protected and not final, so subclasses can point the same call at another provider;
     * HonorBadgeChannel reassigns it in its constructor.
     */
    protected Uri uri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
    private static final String METHOD = "change_badge";

    public HuaweiBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "huawei";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("package", componentName.getPackageName());
        extras.putString("class", componentName.getClassName());
        extras.putInt("badgenumber", num);
        // Success means a non-null Bundle came back. Exceptions from call reach the caller.
        Bundle result = context.getContentResolver().call(uri, METHOD, null, extras);
        return result != null;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("com.huawei.android.launcher");
    }
}
