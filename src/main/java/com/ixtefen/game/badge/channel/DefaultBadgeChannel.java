/*
 * Builds one intent with the default badge action carrying the count, package and class name.
 * isSupportBadge uses it to probe for receivers, and changeBadge uses it to send the real count.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Collections;
import java.util.List;

/**
 * The common badge broadcast (android.intent.action.BADGE_COUNT_UPDATE), for any launcher that
 * declares a receiver for it, whatever the manufacturer.
 */
public class DefaultBadgeChannel extends BadgeChannel {

    private static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
    private static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
    private static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

    public DefaultBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "default";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        // Goes through the base class's default-intent sender instead of sendIntentExplicitly;
        // true means only that the call returned without an exception.
        sendDefaultIntentExplicitly(context, buildIntent(num));
        return true;
    }

    /**
     * Supported when some installed receiver handles the default badge action.
     */
    @Override
    public boolean isSupportBadge(Context context) {
        // The count 0 plays no part in the lookup, because intent resolution matches on the action
        // and not on extras, so any count gives the same answer.
        return !resolveBroadcast(context, buildIntent(0)).isEmpty();
    }

    private Intent buildIntent(int num) {
        Intent intent = new Intent(DEFAULT_INTENT_ACTION);
        intent.putExtra(INTENT_EXTRA_BADGE_COUNT, num);
        intent.putExtra(INTENT_EXTRA_PACKAGENAME, componentName.getPackageName());
        intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, componentName.getClassName());
        return intent;
    }

    @Override
    public List<String> getLauncherPackageName() {
        // Returns no package names; support for this channel comes from the receiver check in
        // isSupportBadge instead.
        return Collections.emptyList();
    }
}
