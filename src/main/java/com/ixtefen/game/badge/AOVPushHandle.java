/*
 * Reacts to incoming push intents by reading a JSON payload from an intent extra and using it to
 * set the launcher badge and, in some cases, to suppress the notification. handleIntent parses the
 * payload once and passes it first through an A/B targeting step, then through a badge step. Both
 * steps may call BadgeController.setBadge, so when both fire the badge step's value is the one
 * left. Targeting state and a per-device id persist in preferences, and suppression works by
 * rewriting extras on the same Intent object the caller holds.
 */
package com.ixtefen.game.badge;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.messaging.RemoteMessage;
import com.garlavel.util.PreferencesUtil;
import com.garlavel.util.ProcessUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AOVPushHandle {
    private final static String TAG = "AOVPushHandle";
    /**
     * Preference key for the stored A/B record, and also the payload key whose object drives the
     * targeting step.
     */
    private static final String PUSHABTESTTAG = "PushABTest";
    /**
     * Preference key caching the id that targeting conditions are matched against.
     */
    private static final String PUSHABTESTUUID = "PushABTestUUID";

    public static void onNewToken(Service service, String token) {

    }

    public static void onMessageSent(Service service, String msgId) {

    }

    public static void onSendError(Service service, String msgId, Exception e) {

    }

    public static void onDeletedMessages(Service service) {

    }

    public static void onMessageReceived(Service service, RemoteMessage remoteMessage) {

    }


    public static Intent getStartCommandIntent(Service service, Intent intent) {
        return intent;
    }

    /**
     * Catches every Exception, including a malformed payload or a non-numeric badge, so a bad push
     * is only logged and never reaches the service.
     */
    public static void handleIntent(Service service, Intent intent) {
        try {
            handleMessage(service, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or empty extra leaves the intent untouched.
     */
    private static void handleMessage(Service service, Intent intent) throws JSONException {
        String jsonStr = intent.getStringExtra("push_extra_json_str");
        Log.i(TAG, "handleIntent: receive push message" + jsonStr);

        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject jsonObject = new JSONObject(jsonStr);

            handlePushABTest(service, jsonObject, intent);
            handleBadge(service, jsonObject, intent);
        }
    }

    private static void handleBadge(Service service, JSONObject jsonObject, Intent intent) {
        try {
            if (jsonObject.has("pushData")) {

                JSONObject pushDataObj;
                // pushData may arrive as a nested object or as a string holding JSON; the fallback
                // parses the string form.
                try {
                    pushDataObj = jsonObject.getJSONObject("pushData");
                } catch (JSONException e) {
                    pushDataObj = new JSONObject(jsonObject.getString("pushData"));
                }
                if (pushDataObj.has("badge") && pushDataObj.has("showType")) {
                    String value = pushDataObj.getString("badge");
                    String showType = pushDataObj.getString("showType");

                    int badgeNum = Integer.parseInt(value);

                    // showType "1" suppresses the notification and sets the badge, "2" only sets
                    // the badge, and any other value does nothing; for example badge "5" with
                    // showType "2" sets the badge to 5.
                    if ("1".equalsIgnoreCase(showType)) {
                        CancelNotification(intent);
                    }

                    if ("1".equalsIgnoreCase(showType) || "2".equalsIgnoreCase(showType))
                        BadgeController.getInstance().setBadge(service, badgeNum);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getPushABTestData(Context context) {
        return PreferencesUtil.readString(context, PUSHABTESTTAG);
    }

    /**
     * Emptying the stored record makes the next targeting step start from a fresh object, so a
     * target's count restarts at 1.
     */
    public static void CleanPushABTestData(Context context) {
        PreferencesUtil.writeString(context, PUSHABTESTTAG, "");
        BadgeController.getInstance().setBadge(context, 0);
    }

    private static void handlePushABTest(Context context, JSONObject jsonObject, Intent intent) {
        try {
            if (context == null ||
                    jsonObject == null ||
                    !jsonObject.has(PUSHABTESTTAG)
            ) {
                return;
            }

            // Unlike pushData, this must be a nested object; a string value throws and is
            // swallowed below.
            JSONObject pushData = jsonObject.getJSONObject(PUSHABTESTTAG);

            //not front end
            if (!ProcessUtil.isAppForeground(context)) {
                if (pushData.has("condition")) {
                    String condition = pushData.getString("condition");
                    String uuid = getUUID(context);

                    Log.i(TAG, "handlePushABTest, condition:" + condition + ",uuid:" + uuid);

                    // The condition is a regular expression that may match anywhere in the id; for
                    // example "^[0-7]" targets ids whose first character is 0 to 7. An invalid
                    // pattern throws and is caught below, leaving the notification and badge
                    // alone.
                    Pattern p = Pattern.compile(condition);

                    Matcher m = p.matcher(uuid);
                    boolean isTarget = false;
                    while (m.find()) {
                        isTarget = true;
                    }

                    // Non-targets get their stored count reset to 0 and their notification
                    // suppressed; targets get the badge set to the running count.
                    int unreadCount = cachePushABTestData(context, condition, uuid, isTarget);
                    if (!isTarget) {
                        CancelNotification(intent);
                    } else {
                        BadgeController.getInstance().setBadge(context, unreadCount);
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context
     * @param condition
     * @param uuid
     * @param isTarget
     * @return unreadCount
     */
    private static int cachePushABTestData(Context context, String condition, String uuid, boolean isTarget) {

        String json = PreferencesUtil.readString(context, PUSHABTESTTAG);

        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // A corrupt stored record throws here, which aborts the targeting step before any
                // cancel or badge call.
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        // Counts are kept per calendar day in the device's local time: a stored count of 2 with
        // today's date becomes 3, while a record from an earlier day, or no record, restarts at 1.
        String today = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(new Date());
        int unreadCount = jsonObject.optInt("unreadCount", 0);
        String date = jsonObject.optString("date", "");

        int newUnreadCount;
        if (isTarget) {
            if (TextUtils.isEmpty(date) || !today.equals(date)) {
                newUnreadCount = 1;
            } else {
                newUnreadCount = unreadCount + 1;
            }
        } else {
            newUnreadCount = 0;
        }

        // The whole record, including the latest condition and id, is overwritten on every call.
        try {
            jsonObject.put("unreadCount", newUnreadCount);
            jsonObject.put("date", today);
            jsonObject.put("condition", condition);
            jsonObject.put("uuid", uuid);
            jsonObject.put("isTarget", isTarget);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        PreferencesUtil.writeString(context, PUSHABTESTTAG, jsonObject.toString());

        return newUnreadCount;
    }

    /**
     * Mutates the caller's intent in place by setting both notification extras to "-1"; this only
     * has an effect on code that reads this same intent afterwards.
     */
    private static void CancelNotification(Intent intent) {
        intent.putExtra("gcm.n.e", "-1");
        intent.putExtra("gcm.notification.e", "-1");
    }

    private static String getUUID(Context context) {

        // The id is produced once and cached, so later conditions are matched against the same
        // value.
        String uuid = PreferencesUtil.readString(context, PUSHABTESTUUID);

        if (TextUtils.isEmpty(uuid)) {
            try {
                // This lookup is a blocking call; any failure is logged and falls through to a
                // random UUID.
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (idInfo != null) {
                    uuid = idInfo.getId();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
            }

            PreferencesUtil.writeString(context, PUSHABTESTUUID, uuid);
        }

        return uuid;
    }

}
