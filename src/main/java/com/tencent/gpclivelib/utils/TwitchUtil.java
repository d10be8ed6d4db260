/*
 * Each network call runs on a new thread and reports through answer, which posts to the main
 * looper, while the not-signed-in checks answer at once on the caller's thread. login gets a
 * device code, opens the verification page on the UI thread, then polls the token endpoint until a
 * token arrives, the server sends another message, or the code expires; it then stores the token
 * and the user id that getUrl and getViewers need. call adds the client id to every identity and
 * API request, and the bearer token once there is one.
 */
package com.tencent.gpclivelib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gpc.util.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposes Twitch live streaming through ILivePlatform. Sign-in uses Twitch's device flow: the
 * verification page opens in the browser and the app polls for the token. The app's Twitch
 * registration is the string resource TWITCH_CLIENT_ID. The servers are Twitch's unless the system
 * properties "twitch.id.url", "twitch.api.url" and "twitch.ingest.url" name others. Results come on
 * the main thread with code 0 on success and a negative code on failure: -3011 sign-in expired,
 * -3013 sign-in error, -3101 not signed in before a request, -32xx stream URL, -3301 viewers.
 */
public class TwitchUtil implements ILivePlatform {
    private static final String TAG = "TwitchUtil";
    public static final String ID_URL_PROPERTY = "twitch.id.url";
    public static final String API_URL_PROPERTY = "twitch.api.url";
    public static final String INGEST_URL_PROPERTY = "twitch.ingest.url";
    private static final String SCOPES = "channel:read:stream_key";
    private static final String FORM = "application/x-www-form-urlencoded";

    private Activity mActivity;
    private String mClientId;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by login when a token arrives and cleared by logout; authorized and the request guards
     * test it.
     */
    private String mToken = null;
    private String mUserId = null;

    public TwitchUtil(Activity activity, String clientId) {
        mActivity = activity;
        // A null id becomes empty, so HttpUtil.enc and the Client-Id header always get a string.
        mClientId = clientId == null ? "" : clientId;
    }

    /** Returns null unless the context is an Activity, which opens the verification page. */
    public static TwitchUtil init(Context context) {
        if (!(context instanceof Activity)) {
            LogUtil.w(TAG, "init failed, not activity");
            return null;
        }
        // Utils.getString gives null for a missing resource, which the constructor turns into an
        // empty client id.
        return new TwitchUtil((Activity) context, Utils.getString("TWITCH_CLIENT_ID"));
    }

    @Override
    public void login(final EventListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing verification_uri or device_code throws into the catch below and
                    // answers -3013.
                    JSONObject device = call("POST", idUrl("/oauth2/device"),
                            "client_id=" + HttpUtil.enc(mClientId) + "&scopes=" + HttpUtil.enc(SCOPES));
                    final String page = device.getString("verification_uri");
                    // Starting an activity is done on the UI thread; polling goes on without
                    // waiting for the browser.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
                            } catch (ActivityNotFoundException e) {
                                LogUtil.w(TAG, "no browser for " + page);
                            }
                        }
                    });
                    String form = "client_id=" + HttpUtil.enc(mClientId) + "&scopes=" + HttpUtil.enc(SCOPES)
                            + "&device_code=" + HttpUtil.enc(device.getString("device_code"))
                            + "&grant_type=" + HttpUtil.enc("urn:ietf:params:oauth:grant-type:device_code");
                    // expires_in is in seconds; with the 1800 default the loop polls for up to 30
                    // minutes.
                    long end = System.currentTimeMillis() + device.optLong("expires_in", 1800) * 1000;
                    while (System.currentTimeMillis() < end) {
                        // The wait comes before each poll, so the first check is one interval, 5 s
                        // by default, after the page is asked for.
                        Thread.sleep(device.optLong("interval", 5) * 1000);
                        JSONObject token = call("POST", idUrl("/oauth2/token"), form);
                        if (token.has("access_token")) {
                            mToken = token.getString("access_token");
                            // The token is stored before /users is called so that call sends it as
                            // the bearer header.
                            JSONObject user = call("GET", apiUrl("/users"), null).getJSONArray("data").getJSONObject(0);
                            mUserId = user.getString("id");
                            answer(listener, 0, new JSONObject().put("token", mToken).put("puserid", mUserId).toString());
                            return;
                        }
                        // Only authorization_pending keeps polling; any other message, an empty
                        // one included, ends the sign-in with -3013.
                        if (!"authorization_pending".equals(token.optString("message"))) {
                            answer(listener, -3013, token.optString("message"));
                            return;
                        }
                    }
                    answer(listener, -3011, "sign-in expired");
                } catch (Exception e) {
                    LogUtil.w(e);
                    answer(listener, -3013, LogUtil.stackTrace(e));
                }
            }
        }).start();
    }

    @Override
    public void logout(final EventListener listener) {
        // The token is taken and cleared at once, so authorized is false before the revoke request
        // runs.
        final String token = mToken;
        mToken = null;
        if (token == null) {
            answer(listener, 0, "");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call("POST", idUrl("/oauth2/revoke"),
                            "client_id=" + HttpUtil.enc(mClientId) + "&token=" + HttpUtil.enc(token));
                } catch (Exception e) {
                    LogUtil.w(e);
                }
                // A failed revoke is only logged; logout still answers 0 because the local token
                // is already gone.
                answer(listener, 0, "");
            }
        }).start();
    }

    @Override
    public boolean authorized() {
        return mToken != null;
    }

    /**
     * Answers {id, rtmpurl} with the first ingest and the channel's stream key. The title and
     * description stay those set on Twitch.
     */
    @Override
    public void getUrl(String title, String desc, final EventListener listener) {
        if (mToken == null) {
            listener.onEvent(-3101, "not signed in");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // HttpUtil returns the body of a failed status too, so an error field is
                    // checked here and mapped to -3202 with the server's message.
                    JSONObject key = call("GET", apiUrl("/streams/key?broadcaster_id=" + HttpUtil.enc(mUserId)), null);
                    if (key.has("error")) {
                        answer(listener, -3202, key.optString("message"));
                        return;
                    }
                    String streamKey = key.getJSONArray("data").getJSONObject(0).getString("stream_key");
                    // The ingest list is fetched with no headers; the first ingest's url_template
                    // gets the stream key in place of {stream_key}.
                    String template = HttpUtil.request("GET", ingestUrl("/ingests"), new HashMap<String, String>(), null, null)
                            .getJSONArray("ingests").getJSONObject(0).getString("url_template");
                    answer(listener, 0, new JSONObject().put("id", mUserId)
                            .put("rtmpurl", template.replace("{stream_key}", streamKey)).toString());
                } catch (Exception e) {
                    LogUtil.w(e);
                    answer(listener, -3201, LogUtil.stackTrace(e));
                }
            }
        }).start();
    }

    /** The channel's viewer count; 0 while its stream has not reached Twitch. */
    @Override
    public void getViewers(final EventListener listener) {
        if (mToken == null) {
            listener.onEvent(-3101, "not signed in");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject streams = call("GET", apiUrl("/streams?user_id=" + HttpUtil.enc(mUserId)), null);
                    // An empty data array, a channel not live, answers "0"; otherwise viewer_count
                    // is read as a string.
                    String viewers = streams.getJSONArray("data").length() == 0 ? "0"
                            : streams.getJSONArray("data").getJSONObject(0).getString("viewer_count");
                    answer(listener, 0, new JSONObject().put("id", mUserId).put("viewers", viewers).toString());
                } catch (Exception e) {
                    LogUtil.w(e);
                    answer(listener, -3301, LogUtil.stackTrace(e));
                }
            }
        }).start();
    }

    /** The broadcast ends on Twitch when the stream stops. */
    @Override
    public void stop(EventListener listener) {
        // Goes through the main looper like the other results, though nothing is sent.
        answer(listener, 0, "");
    }

    private void answer(final EventListener listener, final int code, final String msg) {
        // Posting puts every asynchronous result on the main thread, in the order the answers were
        // posted, whichever thread produced them.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(code, msg);
            }
        });
    }

    private JSONObject call(String method, String url, String form) throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Client-Id", mClientId);
        // The bearer header is added only once a token exists, so the same helper serves the
        // device flow before sign-in and the API afterwards.
        if (mToken != null) {
            headers.put("Authorization", "Bearer " + mToken);
        }
        // FORM is always passed, but HttpUtil sets Content-Type only when form is non-null, so GET
        // calls send no body.
        return HttpUtil.request(method, url, headers, FORM, form);
    }

    private static String idUrl(String path) {
        // The property is read on each call, so a change applies to the next request without a new
        // instance.
        return System.getProperty(ID_URL_PROPERTY, "https://id.twitch.tv") + path;
    }

    private static String apiUrl(String path) {
        return System.getProperty(API_URL_PROPERTY, "https://api.twitch.tv/helix") + path;
    }

    private static String ingestUrl(String path) {
        return System.getProperty(INGEST_URL_PROPERTY, "https://ingest.twitch.tv") + path;
    }
}
