package com.ixtefen.game.badge;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class BadgeChannel {

    public static final String DEFAULT_INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    protected ComponentName componentName;

    public BadgeChannel(ComponentName componentName) {
        this.componentName = componentName;
    }


    public abstract boolean changeBadge(Context context, int badgeNum) throws Exception;

    public abstract String getChannelName();

    /**
     * for check manufacturer is the channel
     * if support the channel with different manufacturer, you can use the method
     * the return value compare with Build.Manufacturer
     * by the way , lowercase will compare too.
     *
     * @return manufacturer array
     */
    public List<String> manufacturerArray() {
        return null;
    }


    /**
     * 是否支持 Badge
     *
     * @param context
     * @return
     */
    public boolean isSupportBadge(Context context) {
        return (Build.MANUFACTURER.equalsIgnoreCase(getChannelName()) ||
                (manufacturerArray() != null && manufacturerArray().contains(Build.MANUFACTURER.toLowerCase(Locale.ROOT))))
                ;
    }

    /**
     * @return package name list
     */
    public abstract List<String> getLauncherPackageName();


    protected Cursor query(ContentResolver contentResolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }


    /**
     * @param context
     * @param intent
     * @return
     */
    protected List<ResolveInfo> resolveBroadcast(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> mResolvedInfo = packageManager.queryBroadcastReceivers(intent, 0);
        return mResolvedInfo == null ? Collections.emptyList() : mResolvedInfo;
    }

    /**
     * default intent where sendIntent
     *
     * @param context context
     * @param intent  intent
     */
    protected void sendDefaultIntentExplicitly(Context context, Intent intent) {
        sendIntentExplicitly(context, intent);
    }


    /**
     * explicitly to send intent,need query the package
     *
     * @param context context
     * @param intent  intent
     */
    protected void sendIntentExplicitly(Context context, Intent intent) {
        List<ResolveInfo> mResolvedInfo = resolveBroadcast(context, intent);

        for (ResolveInfo resInfo : mResolvedInfo) {
            Intent actionIntent = new Intent(intent);
            if (resInfo != null) {
                actionIntent.setPackage(resInfo.activityInfo.packageName);
                context.sendBroadcast(actionIntent);
            }
        }

        //没有匹配项，我们也发送message
        if (mResolvedInfo.isEmpty()) {
            context.sendBroadcast(intent);
        }
    }
}
