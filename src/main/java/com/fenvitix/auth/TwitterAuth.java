/*
 * Connects the SDK's auth interface to Twitter login, which runs through a web page whose URL
 * comes from INTLConfig.getTwitterUrl. The constructor builds one TwitterWrapperCallback that
 * every login reuses. login stores the request in paramsInfo, registers an activity-event handler
 * under key 1, optionally clears the Twitter session and then starts TwitterWrapper.login. The
 * callback reads paramsInfo, so each outcome carries the method and sequence ids of the latest
 * login call. Success is sent through IT.onPluginRetCallback with 106 and an INTLAuthPluginResult
 * holding the OAuth token pair; failures and cancels are sent with 101 and an INTLAuthResult.
 */
package com.fenvitix.auth;

import android.content.Intent;
import android.text.TextUtils;

import com.fenvitix.TwitterLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.TwitterUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.fenvitix.wrapper.TwitterWrapper;
import com.fenvitix.wrapper.TwitterWrapperCallback;
import com.fenvitix.wrapper.TwitterWrapperSession;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuth implements AuthInterface {

    private final String CLEAR_TWITTER_COOKIE = "clearTwitterCookie";
    public static final String TWITTER_CHANNEL = "Twitter";
    public static final int TWITTER_CHANNELID = 9;
    private static final String INTL_TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
    private static final String INTL_TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET";
    /**
     * Set by login and read inside loginCallback, which dereferences it, so the callback must not
     * fire before the first login; a later login replaces the ids that a still-pending callback
     * would report.
     */
    private INTLBaseParams paramsInfo;

    private final String TWITTER_LOGIN_REPORT_TYPE = "TwitterLogin";
    private final String LABEL_TWITTER_WEB_LOGIN_URL = "TWITTER_WEB_LOGIN_URL";
    private final String DEFAULT_TWITTER_WEB_LOGIN_URL = "https://cdn.example/v2/release/jssdk/twitterlogin.html";
    private final String LABEL_GAME_ID = "GAME_ID";

    private TwitterWrapperCallback loginCallback;

    public TwitterAuth(String prefix){
        INTLLog.i(("[ " + prefix + "] TwitterLogin initialize start "));
        TwitterUtil.initialize(prefix);
        String twitterConsumerKey = INTLConfig.getConfig(INTL_TWITTER_CONSUMER_KEY, "");
        String twitterConsumerSecret = INTLConfig.getConfig(INTL_TWITTER_CONSUMER_SECRET, "");

        // Built once per instance; a session counts as success only when both the token and the
        // secret are non-empty, and a null session or a missing token part ends in the same 9999
        // error.
        loginCallback = new TwitterWrapperCallback() {
            @Override
            public void onSuccess(TwitterWrapperSession session) {
                if (null != session) {
                    String userId = session.getUserId();
                    String userName = session.getUserName();
                    INTLLog.i("[ " + paramsInfo.seq_id_ + " ] Twitter success data, userId : " + userId + ", userName : " + userName);

                    String authToken = session.getAuthToken();
                    String authTokenSecret = session.getAuthTokenSecret();
                    if (!EmptyUtils.isEmpty(authToken) && !EmptyUtils.isEmpty(authTokenSecret)) {
                        fillParamsWithAccessToken(paramsInfo.extra_json_, paramsInfo.method_id_, paramsInfo.seq_id_, authToken, authTokenSecret);
                        return;
                    }
                }
                INTLLog.e("[ " + paramsInfo.seq_id_ + " ] Twitter login success, but return empty TwitterSession | TwitterAuthToken");
                IT.onPluginRetCallback(101,
                        new INTLAuthResult(paramsInfo.method_id_, 9999, "Twitter error occur",
                                -1, "Twitter login success, but return empty TwitterSession | TwitterAuthToken"), paramsInfo.seq_id_);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                INTLLog.e("[ " + paramsInfo.seq_id_ + " ] Twitter login failure, code : " + errCode + ", msg : " + errMsg);
                int retCode;
                // 0 and -2 are reported as a cancel
                if (errCode == 0 || errCode == -2) {
                    retCode = 2;
                    // errCode is rewritten so that every cancel reports ret 2 with code 1, e.g.
                    // onFailure(-2, "x") sends retCode 2, errCode 1 and message "Cancelledx".
                    errCode = 1;
                } else if (errCode == 1501) {
                    retCode = 1501;
                } else {
                    // Any other code, e.g. 500, is reported as ret 9999 and keeps the original 500
                    // as its error code.
                    retCode = 9999;
                }
                IT.onPluginRetCallback(101,
                        new INTLAuthResult(paramsInfo.method_id_, retCode, errCode,
                                "Cancelled" + errMsg), paramsInfo.seq_id_);
            }
        };
    }

    @Override
    public void login(INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + ", Twitter login with permissions : " + permissions);
        paramsInfo = params;
        String twitterUrl = INTLConfig.getTwitterUrl();
        // Using web login
        if (EmptyUtils.isEmpty(twitterUrl)) {
            // Without a URL no login is attempted: error 11 is reported and no activity handler is
            // registered.
            IT.onPluginRetCallback(101,
                    new INTLAuthResult(params.method_id_, 11,
                            "Twitter using web login but login url is empty", -1, ""),
                    params.seq_id_);
            INTLLog.i("[ " + params.seq_id_ + " ] Twitter using web login but login url is empty");
            return;
        }
        INTLLog.i("[ " + params.seq_id_ + " ] TwitterLoginUsingWeb, TwitterWeb login with url: " + twitterUrl);
        // The handler under key 1 receives the host activity's results; it removes itself once the
        // Twitter request code is seen, but onDestroy leaves it registered.
        TwitterLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            // Records that the Twitter activity result arrived, so onDestroy does not report a
            // second cancel.
            private boolean bActivityCallbackFlag = false;

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent result) {
                INTLLog.i("[ " + params.seq_id_ + " ] Twitter onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                if (requestCode == TwitterWrapper.getRequestCode()) {
                    // A null Intent is reported as a cancel here, but it is still forwarded to
                    // TwitterWrapper below.
                    if (result == null) {
                        IT.onPluginRetCallback(101,
                                new INTLAuthResult(params.method_id_, 2,
                                        "Cancelled", -1, "activity destroyed with out twitter callback"),
                                params.seq_id_);
                    }
                    bActivityCallbackFlag = true;
                    TwitterWrapper.onActivityResult(requestCode, resultCode, result);
                    TwitterLifeCycleObserver.mActivityMessageQueue.delete(1);
                }
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + params.seq_id_ + " ] Twitter lifecycle onDestroy");
                // Cancels the pending authorization; the cancel result is sent only when no result
                // for the Twitter request code was seen first.
                TwitterWrapper.cancelAuthorize();
                if (!bActivityCallbackFlag) {
                    IT.onPluginRetCallback(101,
                            new INTLAuthResult(params.method_id_, 2,
                                    "Cancelled", -1, "activity destroyed with out twitter callback"),
                            params.seq_id_);
                }
            }
        });

        // Clear cookie if login from web and if need clear cookie
        try {
            // Only an explicit clearTwitterCookie true triggers a logout before login; malformed
            // JSON or a non-boolean value throws JSONException, which is logged, and the login
            // goes ahead anyway.
            if (!TextUtils.isEmpty(params.extra_json_)) {
                JSONObject jsonObject = new JSONObject(params.extra_json_);
                if (jsonObject.has(CLEAR_TWITTER_COOKIE)) {
                    if (jsonObject.getBoolean(CLEAR_TWITTER_COOKIE)) {
                        TwitterWrapper.logout(INTLSDK.getActivity().getApplicationContext());
                    }
                }
            }
        } catch (JSONException e) {
            INTLLog.e(("[ " + params.seq_id_ + " ] Twitter login json op error : " + e.getMessage()));
        }
        TwitterWrapper.login(INTLSDK.getActivity(), twitterUrl, loginCallback);
        // 上报Twitter登录信息
        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public void logout(INTLBaseParams params) {
        // Logout is reported as a success right away with INTLResult(107, 0); no result from
        // TwitterWrapper is checked.
        TwitterWrapper.logout(INTLSDK.getActivity().getApplicationContext());
        INTLLog.i("[ " + params.seq_id_ + " ] Twitter logout success");
        IT.onPluginRetCallback(105, new INTLResult(107, 0), params.seq_id_);

        // 上报Twitter登处信息
        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel twitter");
        // Passes the Twitter app package name and 45 to the shared auth-timeout lookup.
        return INTLAuth.getPluginAuthOverTime("com.twitter.android", 45);
    }

    /**
     * Builds the success payload: plugin_data_ holds oauth_token and oauth_secret plus a copy of
     * clearTwitterCookie from extraStr, e.g. extra {"clearTwitterCookie":true} yields
     * {"oauth_token":..,"oauth_secret":..,"clearTwitterCookie":true}.
     */
    private void fillParamsWithAccessToken(final String extraStr, int methodId, String seqId, String authToken, String authTokenSecret) {

        INTLAuthPluginResult rst = new INTLAuthPluginResult(methodId);
        rst.channel_ = TWITTER_CHANNEL;
        rst.channelid_ = TWITTER_CHANNELID;
        rst.ret_code_ = 0;
        rst.ret_msg_ = IT.getRetMsg(0);


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oauth_token", authToken);
            jsonObject.put("oauth_secret", authTokenSecret);
            if (!TextUtils.isEmpty(extraStr)) {
                JSONObject extraJson = new JSONObject(extraStr);
                INTLLog.e("[ " + seqId + " ] Twitter extraJson has clearTwitterCookie  : " + extraJson.has(CLEAR_TWITTER_COOKIE));
                if (extraJson.has(CLEAR_TWITTER_COOKIE)) {
                    jsonObject.put(CLEAR_TWITTER_COOKIE, extraJson.getBoolean(CLEAR_TWITTER_COOKIE));
                }
            }
            rst.plugin_data_ = jsonObject.toString();
        } catch (JSONException e) {
            INTLLog.e(("[ " + seqId + " ] Twitter login json op error : " + e.getMessage()));
        }
        INTLLog.i("[ " + seqId + " ] Twitter methodID : " + methodId + ", pluginResult : " + rst.toString());
        IT.onPluginRetCallback(106, rst, seqId);
    }
}
