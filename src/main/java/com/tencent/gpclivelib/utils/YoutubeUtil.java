/*
 * Signs in with the first Google account on the device and keeps the token in mToken, which every
 * later request needs. getUrl makes three API calls in order: it creates a broadcast, creates a
 * stream, then binds the stream to the broadcast. Only when all three succeed does it save the
 * broadcast id in mId, and getViewers and stop both work on that id. Network work runs on a new
 * thread per request, and its results are posted back through the main handler. The not-signed-in
 * answer is the exception: it is given at once on the caller's thread.
 */
package com.tencent.gpclivelib.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Exposes YouTube live streaming through ILivePlatform: sign-in with the device's Google account
 * (AccountManager, YouTube scope), then the YouTube Data API at the URL of the system property
 * "youtube.api.url" (the public API if unset). Results come on the main thread with code 0 on
 * success and a negative code on failure: -2011 cancel, -2012 no Google account, -2013 sign-in
 * error, -2101 not signed in before a request, -2105 live streaming not enabled on the channel,
 * -22xx stream URL, -2301 viewers.
 */
public class YoutubeUtil implements ILivePlatform {
    private static final String TAG = "YoutubeUtil";
    /**
     * Read on every call, so a change to the property applies to the next request.
     */
    public static final String API_URL_PROPERTY = "youtube.api.url";
    private static final String ACCOUNT_TYPE = "com.google";
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/youtube";

    private Activity mActivity;
    private AccountManager mAccountManager;
    /**
     * Both the AccountManager callback and answer deliver on this handler, so listeners run on the
     * main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null means signed out; authorized and each request guard test it.
     */
    private String mToken = null;
    /**
     * Set only after getUrl's bind step succeeds. Neither logout nor stop clears it.
     */
    private String mId = null;

    public YoutubeUtil(Activity activity) {
        mActivity = activity;
        mAccountManager = AccountManager.get(activity);
    }

    /**
     * Returns null unless the context is an Activity, which the sign-in needs for the consent
     * screen.
     */
    public static YoutubeUtil init(Context context) {
        if (!(context instanceof Activity)) {
            LogUtil.w(TAG, "init failed, not activity");
            return null;
        }
        return new YoutubeUtil((Activity) context);
    }

    @Override
    public void login(final EventListener listener) {
        Account[] accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            listener.onEvent(-2012, "no Google account");
            return;
        }
        // When several Google accounts exist, only the first one returned is used.
        final Account account = accounts[0];
        // Passing the activity lets AccountManager show its consent screen itself. The callback
        // runs on mMainHandler once the result is ready.
        mAccountManager.getAuthToken(account, SCOPE, null, mActivity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    mToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                    // A success answer looks like {"token": the token, "puserid": the account
                    // name}.
                    String ret = new JSONObject()
                            .put("token", mToken)
                            .put("puserid", account.name).toString();
                    listener.onEvent(0, ret);
                } catch (OperationCanceledException e) {
                    listener.onEvent(-2011, "User Cancelled");
                } catch (Exception e) {
                    LogUtil.w(e);
                    listener.onEvent(-2013, LogUtil.stackTrace(e));
                }
            }
        }, mMainHandler);
    }

    @Override
    public void logout(EventListener listener) {
        // Drops the cached token from AccountManager, so the next login fetches a new one. The
        // listener gets 0 even when no one was signed in.
        if (mToken != null) {
            mAccountManager.invalidateAuthToken(ACCOUNT_TYPE, mToken);
        }
        mToken = null;
        listener.onEvent(0, "");
    }

    @Override
    public boolean authorized() {
        return mToken != null;
    }

    /**
     * Creates a public broadcast and an RTMP stream, binds them, and answers {id, rtmpurl} with
     * the stream's ingestion address and name.
     */
    @Override
    public void getUrl(final String title, final String desc, final EventListener listener) {
        // Answered directly, not through the handler, so it reaches the caller synchronously.
        if (mToken == null) {
            listener.onEvent(-2101, "not signed in");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // scheduledStartTime is the current moment in UTC, from isoNow.
                    JSONObject broadcast = call("POST", "/liveBroadcasts?part=snippet,status,contentDetails",
                            new JSONObject()
                                    .put("snippet", new JSONObject().put("title", title).put("description", desc)
                                            .put("scheduledStartTime", isoNow()))
                                    .put("status", new JSONObject().put("privacyStatus", "public")));
                    // answerError has already answered, so returning here skips the stream and
                    // bind steps.
                    if (answerError(broadcast, listener)) {
                        return;
                    }
                    JSONObject stream = call("POST", "/liveStreams?part=snippet,cdn", new JSONObject()
                            .put("snippet", new JSONObject().put("title", title))
                            .put("cdn", new JSONObject().put("ingestionType", "rtmp")
                                    .put("resolution", "720p").put("frameRate", "30fps")));
                    if (answerError(stream, listener)) {
                        return;
                    }
                    // A reply without "id" throws JSONException, which the catch turns into -2201.
                    String id = broadcast.getString("id");
                    JSONObject bound = call("POST", "/liveBroadcasts/bind?part=id&id=" + HttpUtil.enc(id)
                            + "&streamId=" + HttpUtil.enc(stream.getString("id")), null);
                    if (answerError(bound, listener)) {
                        return;
                    }
                    // The URL joins the stream's address and its name with a slash: address A and
                    // name N give "A/N".
                    JSONObject ingestion = stream.getJSONObject("cdn").getJSONObject("ingestionInfo");
                    mId = id;
                    answer(listener, 0, new JSONObject().put("id", id).put("rtmpurl",
                            ingestion.getString("ingestionAddress") + "/" + ingestion.getString("streamName")).toString());
                } catch (Exception e) {
                    LogUtil.w(e);
                    answer(listener, -2201, LogUtil.stackTrace(e));
                }
            }
        }).start();
    }

    @Override
    public void getViewers(final EventListener listener) {
        if (mToken == null) {
            listener.onEvent(-2101, "not signed in");
            return;
        }
        // Without an id from a successful getUrl, the listener is never called.
        if (mId == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the first item's concurrentViewers. With no items or no such field, a
                    // get throws and the listener receives -2301.
                    JSONObject videos = call("GET", "/videos?part=liveStreamingDetails&id=" + HttpUtil.enc(mId), null);
                    String viewers = videos.getJSONArray("items").getJSONObject(0)
                            .getJSONObject("liveStreamingDetails").getString("concurrentViewers");
                    answer(listener, 0, new JSONObject().put("id", mId).put("viewers", viewers).toString());
                } catch (Exception e) {
                    LogUtil.w(e);
                    answer(listener, -2301, LogUtil.stackTrace(e));
                }
            }
        }).start();
    }

    /** Ends the broadcast of the last stream URL. */
    @Override
    public void stop(final EventListener listener) {
        // Returns without calling the listener in either case.
        if (mId == null || mToken == null) {
            return;
        }
        // Copied, so the thread ends the broadcast that was current when stop was called.
        final String id = mId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject ret = call("POST", "/liveBroadcasts/transition?part=status&broadcastStatus=complete&id="
                            + HttpUtil.enc(id), null);
                    // Answers 0 with an empty message only when the reply has no error object.
                    if (!answerError(ret, listener)) {
                        answer(listener, 0, "");
                    }
                } catch (Exception e) {
                    LogUtil.w(e);
                    answer(listener, -2202, LogUtil.stackTrace(e));
                }
            }
        }).start();
    }

    /** An API error answers -2105 when the channel may not stream live, else -2202. */
    private boolean answerError(JSONObject response, EventListener listener) {
        JSONObject error = response.optJSONObject("error");
        if (error == null) {
            return false;
        }
        // Uses the reason of the first entry in errors. For example,
        // {"errors":[{"reason":"liveStreamingNotEnabled"}]} maps to -2105. Any other reason, or no
        // errors array, maps to -2202 with the error's message.
        String reason = error.optJSONArray("errors") != null
                ? error.optJSONArray("errors").optJSONObject(0).optString("reason") : "";
        answer(listener, "liveStreamingNotEnabled".equals(reason) ? -2105 : -2202, error.optString("message"));
        return true;
    }

    private void answer(final EventListener listener, final int code, final String msg) {
        // Posting hands results from the worker thread to the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(code, msg);
            }
        });
    }

    private JSONObject call(String method, String path, JSONObject body) throws Exception {
        String base = System.getProperty(API_URL_PROPERTY, "https://www.googleapis.com/youtube/v3");
        // Sends the current token as a Bearer header. A null body, as for bind, transition and the
        // viewer GET, sends no body text.
        return HttpUtil.request(method, base + path, Collections.singletonMap("Authorization", "Bearer " + mToken),
                "application/json; charset=UTF-8", body == null ? null : body.toString());
    }

    private static String isoNow() {
        // A new formatter on each call avoids sharing one between threads. The time is in UTC with
        // a literal Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
