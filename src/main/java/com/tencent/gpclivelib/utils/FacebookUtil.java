/*
 * Wraps the Facebook Android SDK as an ILivePlatform. It logs the user in with the publish_actions
 * permission, creates a live video through the Graph API, and reads that video's live view count.
 * Every result goes to a caller-supplied EventListener as an integer code (0 on success, negative
 * on failure) plus a string, usually a small JSON object. init must run first: it blocks until the
 * SDK reports initialization, then builds an instance that picks up any cached access token. Login
 * results arrive only through the static onActivityResult, and getUrl stores the created video's
 * id, which getViewers then needs.
 */
package com.tencent.gpclivelib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tencent.gpc.util.Utils;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;

public class FacebookUtil implements ILivePlatform {
    private static final String TAG = "FacebookUtil";
    private static final String PUBLISH_ACTIONS = "publish_actions";
    /**
     * Shared by all instances. Each login() creates a fresh one, and it is dropped after the first
     * forwarded activity result, so a later result with no new login is ignored.
     */
    private static CallbackManager sCallbackManager;
    /**
     * Set by the SDK's initialize callback; init() spins until it is true, and it never goes back
     * to false.
     */
    private static boolean mInit = false;
    private String mTitle = "untitled";
    private String mDesc = "";
    /**
     * Id of the live video from the last stream-url response that had a JSON body; while it is
     * null, getViewers does nothing.
     */
    private String mId = null;
    private Activity mActivity = null;
    private EventListener mLoginListener = null;
    /**
     * Login outcome handler. Success also requires publish_actions among the granted permissions,
     * otherwise the listener gets -1012. A cancel maps to -1011, and an SDK error maps to -1013
     * with the stack trace as text.
     */
    private FacebookCallback mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            LogUtil.v(TAG, "fb login onSuccess");
            // Replaces the token picked up in the constructor, so checkPermission and authorized
            // judge the fresh login.
            mAccessToken = loginResult.getAccessToken();
            if (checkPermission() == true) {
                try {
                    String ret = new JSONObject()
                            .put("token", mAccessToken.getToken())
                            .put("puserid", mAccessToken.getUserId()).toString();
                    mLoginListener.onEvent(0, ret);
                } catch(Throwable e) {
                    // A JSON failure here is only logged, and the listener receives no event for
                    // this login.
                    LogUtil.w(e);
                }
            } else {
                mLoginListener.onEvent(-1012, "no permission");
            }
        }

        @Override
        public void onCancel() {
            LogUtil.v(TAG, "fb login onCancel");
            mLoginListener.onEvent(-1011, "User Cancelled");
        }

        @Override
        public void onError(FacebookException e) {
            LogUtil.v(TAG, "fb login onError");
            LogUtil.w(e);
            mLoginListener.onEvent(-1013, LogUtil.stackTrace(e));
        }
    };

    private EventListener mGetUrlListener = null;
    /**
     * Handles the live_videos POST. A JSON body yields 0 with {"id","rtmpurl"} taken from id and
     * stream_url. A Graph error yields -1202 with its message, and a response with neither yields
     * -1203 with the raw body. Any exception, such as a missing field, yields -1201.
     */
    private GraphRequest.Callback mGetUrlCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            try {
                LogUtil.v(TAG, "requestStreamUrl response:" + response.toString());
                if (response.getJSONObject() != null) {
                    // Assigned before stream_url is read, so mId is updated even when that field
                    // is missing and the -1201 path runs.
                    mId = response.getJSONObject().getString("id");
                    String rtmpUrl = response.getJSONObject().getString("stream_url");
                    String ret = new JSONObject().put("id", mId)
                            .put("rtmpurl", rtmpUrl).toString();
                    mGetUrlListener.onEvent(0, ret);
                } else if (response.getError() != null) {
                    mGetUrlListener.onEvent(-1202, response.getError().getErrorMessage());
                } else {
                    mGetUrlListener.onEvent(-1203, response.getRawResponse());
                }
            } catch(Exception e) {
                LogUtil.w(e);
                mGetUrlListener.onEvent(-1201, LogUtil.stackTrace(e));
            }
        }
    };

    private EventListener mGetViewersListener = null;
    /**
     * Handles the live_views GET and reports 0 with {"id","viewers"}; a null JSON body, an absent
     * field or any other exception ends in -1301.
     */
    private GraphRequest.Callback mGetViewersCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            try {
                LogUtil.v(TAG, "getViewers response:" + response.getJSONObject().toString());
                String id = response.getJSONObject().getString("id");
                String viewers = response.getJSONObject().getString("live_views");
                String ret = new JSONObject().put("id", id)
                        .put("viewers", viewers).toString();
                mGetViewersListener.onEvent(0, ret);
            } catch(Exception e) {
                LogUtil.w(e);
                mGetViewersListener.onEvent(-1301, LogUtil.stackTrace(e));
            }
        }
    };

    private AccessToken mAccessToken;

    public FacebookUtil(Activity activity) {
        mActivity = activity;
        // Starts from the SDK's cached token, so authorized() can return true without login()
        // being called on this instance.
        mAccessToken = AccessToken.getCurrentAccessToken();
        LogUtil.v(TAG, "mAccessToken null:" + (mAccessToken == null));
    }

    /**
     * The host Activity must forward its results here; this is the only route by which a login
     * result reaches mFacebookCallback.
     */
    public static void onActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        LogUtil.v(TAG, "onActivityResult");
        if (sCallbackManager != null) {
            sCallbackManager.onActivityResult(requestCode, resultCode, data);
            sCallbackManager = null;
        }
    }

    /**
     * Returns null unless the context is an Activity. Otherwise it blocks the calling thread,
     * sleeping 1 ms per poll, until the initialize callback sets mInit. On later calls mInit is
     * already true, so the loop exits at once.
     */
    public static FacebookUtil init(final Context context) {
        if (!(context instanceof Activity)) {
            LogUtil.w(TAG, "init failed, not activity");
            return null;
        }
        final Activity activity = (Activity)context;
        FacebookSdk.sdkInitialize(activity.getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                mInit = true;
            }
        });
        // wait until the SDK reports initialization
        while (!mInit) {
            try {
                Thread.sleep(1);
            } catch(Throwable e) {
            }
        }
        LogUtil.v(TAG, "facebook sdk init finish");
        return new FacebookUtil(activity);
    }

    @Override
    public void login(EventListener listener) {
        mLoginListener = listener;
        // The callback is registered on the new manager before the login flow starts, so the
        // result forwarded through onActivityResult finds a handler.
        sCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance()
                .registerCallback(sCallbackManager, mFacebookCallback);
        LoginManager.getInstance().logInWithPublishPermissions(mActivity,
                Arrays.asList(PUBLISH_ACTIONS));
    }

    @Override
    public void getUrl(String title, String desc, EventListener listener) {
        mTitle = title;
        mDesc = desc;
        mGetUrlListener = listener;
        // Checks the token held by this instance; without publish_actions the listener gets -1101
        // and no request is sent.
        boolean hasPermission = checkPermission();
        if (!hasPermission) {
            mGetUrlListener.onEvent(-1101, "publish_actions not granted");
            return;
        }
        requestStreamUrl();
    }

    private void requestStreamUrl() {
        Bundle params = new Bundle();
        params.putString("title", mTitle);
        params.putString("description", mDesc);
        // The video is created with everyone as its audience and in the live-now state.
        params.putString("privacy", "{\"value\": \"EVERYONE\"}");
        params.putString("status", "LIVE_NOW");
        // game_specs is added only when FB_OVERWATCH_APP_NAME resolves to a non-empty string.
        // store_url is FB_STORE_URL with the package name appended, so a prefix P and package
        // com.example.game give Pcom.example.game.
        if (Utils.getString("FB_OVERWATCH_APP_NAME") != null && !Utils.getString("FB_OVERWATCH_APP_NAME").isEmpty())
        {
            String game_specs = String.format("{name:\"%s\",store_url:\"%s\",package_name:\"%s\",platform:\"android\"}",
                    Utils.getString("FB_OVERWATCH_APP_NAME"),
                    Utils.getString("FB_STORE_URL") + mActivity.getApplicationContext().getPackageName(),
                    mActivity.getApplicationContext().getPackageName());
            params.putString("game_specs", game_specs);
        }
        // Uses the SDK's current token rather than mAccessToken and posts under that token's user
        // id, for example /12345/live_videos for user 12345.
        GraphRequest req = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                String.format("/%s/live_videos", AccessToken.getCurrentAccessToken().getUserId()),
                params,
                HttpMethod.POST,
                mGetUrlCallback
        );
        LogUtil.v(TAG, "requestStreamUrl req:" + req.toString());
        req.executeAsync();
    }

    @Override
    public void getViewers(EventListener listener) {
        // With no created video the call returns silently and the listener is never invoked.
        if (mId == null) {
            LogUtil.v(TAG, "mId null");
            return;
        }
        mGetViewersListener = listener;
        requestGetViewers(mId);
    }

    private void requestGetViewers(String id) {
        Bundle params = new Bundle();
        params.putString("fields", "live_views");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + id,
                params,
                HttpMethod.GET,
                mGetViewersCallback
        ).executeAsync();
    }

    @Override
    public void stop(EventListener listener) {
        // Sends no Graph request; it just reports 0 with an empty string.
        listener.onEvent(0, "");
    }

    @Override
    public void logout(EventListener listener) {
        // With the token cleared, authorized() and checkPermission() return false until a later
        // login succeeds.
        mAccessToken = null;
        LoginManager.getInstance().logOut();
        listener.onEvent(0, "");
    }

    @Override
    public boolean authorized() {
        // True only when a token is held, it has not expired, and it still carries
        // publish_actions.
        boolean ret = false;
        if (mAccessToken != null) {
            boolean expired = mAccessToken.isExpired();
            boolean hasPermission = checkPermission();
            LogUtil.v(TAG, "authorized isExpired:" + expired + ", hasPermission:" + hasPermission);
            if (expired == false && hasPermission == true) {
                ret = true;
            }
        } else {
            LogUtil.v(TAG, "AccessToken null");
        }
        return ret;
    }

    /**
     * Returns false when no token is held; otherwise it looks for publish_actions in the token's
     * granted set.
     */
    private boolean checkPermission() {
        boolean ret = false;
        if (mAccessToken != null) {
            Set<String> grantedList = mAccessToken.getPermissions();
            LogUtil.v(TAG, "checkPermission:" + grantedList.toString());
            ret = grantedList.contains(PUBLISH_ACTIONS);
        }
        return ret;
    }
}
