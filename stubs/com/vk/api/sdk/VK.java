package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the VK SDK (a sign-in and social service). Sign-in starts the VK sign-in screen,
 * whose result carries "access_token" and "user_id" (or "error"); the token stays until logout.
 * The VK API's answer to a request is the one a test set in {@link #apiAnswers} (a JSONObject or
 * an Exception), handed to the callback on the main thread; the requests are kept.
 */
public final class VK {
    public static final int LOGIN_REQUEST_CODE = 282;
    public static final List<Object> apiAnswers = new ArrayList<>();
    public static final List<VKRequest<?>> requests = new ArrayList<>();
    private static VKAccessToken sToken;

    private VK() {
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        Intent intent = new Intent("com.vk.auth.LOGIN").putExtra("scopes", scopes.toString());
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** False for a result that is not the sign-in screen's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onLoginFailed(new VKAuthException(true, "Cancelled by user"));
        } else if (data.getStringExtra("access_token") == null) {
            callback.onLoginFailed(new VKAuthException(false, data.getStringExtra("error")));
        } else {
            sToken = new VKAccessToken(data.getIntExtra("user_id", 0), data.getStringExtra("access_token"));
            callback.onLogin(sToken);
        }
        return true;
    }

    public static void logout() {
        sToken = null;
    }

    public static boolean isLoggedIn() {
        return sToken != null;
    }

    public static int getUserId() {
        return sToken == null ? 0 : sToken.getUserId();
    }

    public static <T> void execute(final VKRequest<T> request, final VKApiCallback<T> callback) {
        requests.add(request);
        final Object answer = apiAnswers.isEmpty() ? new IllegalStateException("VK API unreachable") : apiAnswers.remove(0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (answer instanceof Exception) {
                        throw (Exception) answer;
                    }
                    callback.success(request.parse((JSONObject) answer));
                } catch (Exception e) {
                    callback.fail(e);
                }
            }
        });
    }
}
