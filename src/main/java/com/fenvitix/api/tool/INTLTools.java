/*
 * Two plugin helpers: one strips blocked keys from an analytics event bundle in place, and the
 * other asks the package manager whether an app is installed.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class INTLTools {
    /**
     * Removes the event params that extraJson lists under "block_keys" (a JSON array of names).
     */
    public static void removeBlockKeysFromEventParams(Bundle params, String extraJson, String channel) {
        if (params == null || EmptyUtils.isEmpty(extraJson)) {
            return;
        }
        try {
            // A missing or non-array block_keys gives null, which ends the loop at once. For
            // example, {"block_keys":["uid"]} removes uid.
            JSONArray keys = new JSONObject(extraJson).optJSONArray("block_keys");
            for (int i = 0; keys != null && i < keys.length(); i++) {
                INTLLog.i(channel + " blocks event param " + keys.getString(i));
                params.remove(keys.getString(i));
            }
        } catch (Exception e) {
            // Malformed extraJson is logged rather than thrown; keys removed before the failure
            // stay removed.
            INTLLog.w(channel + " block keys not read: " + e.getMessage());
        }
    }

    public static boolean isAppInstalled(Activity activity, String packageName) {
        try {
            // Flags 0 asks for no extra package details; only NameNotFoundException maps to false.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
