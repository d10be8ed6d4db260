/*
 * Puts the component as one package/class string and the count as text into a single intent and
 * passes it to the inherited sendIntentExplicitly. The result is true whenever that call returns.
 */
package com.ixtefen.game.badge.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixtefen.game.badge.BadgeChannel;

import java.util.Collections;
import java.util.List;

/**
 * Sends the badge count to the MIUI launcher as its application-message broadcast.
 */
public class XiaomiBadgeChannel extends BadgeChannel {

    public XiaomiBadgeChannel(ComponentName componentName) {
        super(componentName);
    }

    @Override
    public String getChannelName() {
        return "Xiaomi";
    }

    @Override
    public boolean changeBadge(Context context, int num) throws Exception {
        Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
        // Joins package and full class name, e.g. com.example.app/com.example.app.MainActivity,
        // with no abbreviation of the class.
        intent.putExtra("android.intent.extra.update_application_component_name",
                componentName.getPackageName() + "/" + componentName.getClassName());
        // An empty text clears the badge.
        intent.putExtra("android.intent.extra.update_application_message_text", num == 0 ? "" : String.valueOf(num));
        sendIntentExplicitly(context, intent);
        return true;
    }

    @Override
    public List<String> getLauncherPackageName() {
        return Collections.singletonList("com.miui.home");
    }
}
