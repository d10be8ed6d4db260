package com.fenvitix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.fenvitix.foundation.INTLLog;

/**
 * Twitter login through the web login page, shown by TwitterWebLoginActivity.
 */
public class TwitterWrapper {
    private static final int REQUEST_CODE = 140;
    private static TwitterWrapperCallback sCallback;

    public static int getRequestCode() {
        return REQUEST_CODE;
    }

    public static void login(Activity activity, String url, TwitterWrapperCallback callback) {
        sCallback = callback;
        Intent intent = new Intent(activity, TwitterWebLoginActivity.class).putExtra(TwitterWebLoginActivity.EXTRA_URL, url);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Hands the page's answer to the login's callback. A result without data (the screen was
     * left) is reported by the caller, so it only ends the login here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        TwitterWrapperCallback callback = sCallback;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        sCallback = null;
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new TwitterWrapperSession(data.getStringExtra("user_id"), data.getStringExtra("screen_name"),
                    data.getStringExtra("oauth_token"), data.getStringExtra("oauth_token_secret")));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onFailure(-2, data.getStringExtra("error"));
        } else {
            callback.onFailure(1501, data.getStringExtra("error"));
        }
    }

    public static void cancelAuthorize() {
        sCallback = null;
    }

    /** Forgets the web session, so that the next login asks for the account again. */
    public static void logout(Context context) {
        INTLLog.i("Twitter web session cleared");
        CookieManager.getInstance().removeAllCookies(null);
    }
}
