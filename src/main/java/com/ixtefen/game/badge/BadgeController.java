/*
 * Picks one launcher badge implementation for the device and forwards badge counts to it,
 * reporting each outcome as a JSON status string. The first setBadge or getChannelInfo call builds
 * the candidate list and instantiates each candidate by reflection with the app's launch
 * component. A supporting candidate is kept in the shared singleton and reused by later calls.
 * Every public result goes through buildReturnJsonStr, which adds the chosen channel's details and
 * the home-screen packages found during selection.
 */
package com.ixtefen.game.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.ixtefen.game.badge.channel.AdwBadgeChannel;
import com.ixtefen.game.badge.channel.ApexBadgeChannel;
import com.ixtefen.game.badge.channel.AsusBadgeChannel;
import com.ixtefen.game.badge.channel.DefaultBadgeChannel;
import com.ixtefen.game.badge.channel.EverythingMeBadgeChannel;
import com.ixtefen.game.badge.channel.HonorBadgeChannel;
import com.ixtefen.game.badge.channel.HtcBadgeChannel;
import com.ixtefen.game.badge.channel.HuaweiBadgeChannel;
import com.ixtefen.game.badge.channel.LGBadgeChannel;
import com.ixtefen.game.badge.channel.LenovoBadgeChannel;
import com.ixtefen.game.badge.channel.NovaBadgeChannel;
import com.ixtefen.game.badge.channel.NubiaBadgeChannel;
import com.ixtefen.game.badge.channel.OnePlusBadgeChannel;
import com.ixtefen.game.badge.channel.OppoBadgeChannel;
import com.ixtefen.game.badge.channel.SamsungBadgeChannel;
import com.ixtefen.game.badge.channel.SonyBadgeChannel;
import com.ixtefen.game.badge.channel.VivoBadgeChannel;
import com.ixtefen.game.badge.channel.XiaomiBadgeChannel;
import com.ixtefen.game.badge.channel.ZTEBadgeChannel;
import com.ixtefen.game.badge.channel.ZukBadgeChannel;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeController {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BadgeController instance;


    private final List<Class<? extends BadgeChannel>> channels;


    /**
     * Packages of the activities that handle the HOME intent, filled during selection and reported
     * for diagnostics.
     */
    private final List<String> homePackageArray;


    /**
     * Null until a channel accepts the device; while it is null, each call retries selection.
     */
    private BadgeChannel badgeChannel;


    private BadgeController() {
        channels = new ArrayList<Class<? extends BadgeChannel>>();
        homePackageArray = new ArrayList<String>();
    }

    private void initChannel(Context context) throws Exception {

        if (badgeChannel != null) {
            return;
        }

        homePackageArray.clear();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo res : resolves) {
            homePackageArray.add(res.activityInfo.packageName);
        }

        channels.clear();
        // Order matters: the loop below does not stop at the first match, so when several classes
        // support the device the one listed last wins.
        channels.add(OppoBadgeChannel.class);
        channels.add(SamsungBadgeChannel.class);
        channels.add(VivoBadgeChannel.class);
        channels.add(XiaomiBadgeChannel.class);
        channels.add(HonorBadgeChannel.class);
        channels.add(HtcBadgeChannel.class);
        channels.add(HuaweiBadgeChannel.class);
        channels.add(AdwBadgeChannel.class);
        channels.add(ApexBadgeChannel.class);
        channels.add(AsusBadgeChannel.class);
        channels.add(EverythingMeBadgeChannel.class);
        channels.add(LenovoBadgeChannel.class);
        channels.add(LGBadgeChannel.class);
        channels.add(NovaBadgeChannel.class);
        channels.add(NubiaBadgeChannel.class);
        channels.add(OnePlusBadgeChannel.class);
        channels.add(SonyBadgeChannel.class);
        channels.add(ZTEBadgeChannel.class);
        channels.add(ZukBadgeChannel.class);
        channels.add(DefaultBadgeChannel.class);


        ComponentName componentName = getComponentName(context);
        if (componentName == null) {
            // Without a launcher activity for this package, selection aborts and setBadge reports
            // code -10 with this message.
            throw new Exception("componentName is null");
        }

        BadgeChannel badgeChannel;

        for (Class<? extends BadgeChannel> clazz : channels) {
            // Each class needs a public constructor taking a ComponentName; otherwise
            // getConstructor throws and selection fails with code -10.
            Constructor<? extends BadgeChannel> constructor = clazz.getConstructor(ComponentName.class);
            badgeChannel = constructor.newInstance(componentName);
            if (badgeChannel.isSupportBadge(context)) {
                this.badgeChannel = badgeChannel;
            }
        }
    }


    public static BadgeController getInstance() {
        if (instance == null) {
            synchronized (BadgeController.class) {
                if (instance == null) {
                    instance = new BadgeController();
                }
            }
        }
        return instance;
    }

    /**
     * Result codes: 0 when the channel reports success, -1 when it reports failure, -999 when no
     * channel matched, and -10 on any exception.
     */
    public String setBadge(final Context context, final int badgeCount) {
        try {
            if (badgeChannel == null) {
                initChannel(context);
            }
            if (this.badgeChannel == null) {
                return buildReturnJsonStr(-999, "badgeChannel is null", null);
            }

            if (badgeChannel.changeBadge(context, badgeCount)) {

                String returnJsonStr = buildReturnJsonStr(0, "badge success", null);
                return returnJsonStr;

            } else {

                String returnJsonStr = buildReturnJsonStr(-1, "badge fail", null);
                return returnJsonStr;

            }
        } catch (Exception e) {
            e.printStackTrace();
            return buildReturnJsonStr(-10, "set badge error.", e);
        }
    }

    /**
     * Returns code 1000 on success and -1000 if selection threw; a selection already made is not
     * repeated.
     */
    public String getChannelInfo(final Context context) {
        try {
            initChannel(context);

            String returnJsonStr = buildReturnJsonStr(1000, "info", null);
            return returnJsonStr;

        } catch (Exception e) {
            e.printStackTrace();
            return buildReturnJsonStr(-1000, "info", e);
        }
    }


    private String buildReturnJsonStr(int code, String message, Exception e) {
        JSONObject jsonObject = new JSONObject();

        try {
            if (e != null) {
                jsonObject.put("error", e.getMessage());
            }
            if (badgeChannel != null) {
                jsonObject.put("channel", badgeChannel.getChannelName());
                jsonObject.put("launcherPackageNameList", badgeChannel.getLauncherPackageName());
                jsonObject.put("manufacturerList", badgeChannel.manufacturerArray());
            } else {
                // Without a channel the given message is replaced, so code -999 and a failed
                // selection both read "channel is null".
                message = "channel is null";
            }
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("homePackageList", homePackageArray);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return jsonObject.toString();
    }


    public BadgeChannel getBadgeChannel() {
        return badgeChannel;
    }

    /**
     * 获取 launcher 的 componentName
     *
     * @param context
     * @return
     */
    private ComponentName getComponentName(Context context) {
        // Null when the package has no launcher activity.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return null;
        }
        return launchIntent.getComponent();
    }
}
