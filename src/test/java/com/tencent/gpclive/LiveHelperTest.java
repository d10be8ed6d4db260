/*
 * Tests LiveHelper as the engine drives it: the floating menu, the microphone permission, sign-in
 * and stream URLs for platforms 1, 2 and 3 (Facebook, YouTube and Twitch), broadcast state,
 * network events, viewer polling and the privacy pause image. setUp resets static fields by
 * reflection and opens a ServerSocket as the RTMP ingest. It starts one HttpServer whose contexts
 * answer Graph, YouTube and Twitch calls, and points the libraries at it through system
 * properties. Events reach the engine as GpcLiveCallback messages carrying JSON resultType,
 * resultCode, platform and, where present, resultMsg. Network work finishes on other threads, so
 * waitFor pumps the main looper until a condition holds.
 */
package com.tencent.gpclive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;
import com.tencent.gpclivelib.LiveManager;
import com.tencent.gpclivelib.R;
import com.tencent.gpclivelib.utils.LogUtil;
import com.tencent.gpclivelib.utils.TwitchUtil;
import com.tencent.gpclivelib.utils.YoutubeUtil;
import com.tencent.ngame.utility.SGameUtility;
import com.tencent.qgame.livesdk.live.LivePushConfig;
import com.tencent.qgame.livesdk.live.TxRtmpManager;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** Live streaming as the game engine drives it through LiveHelper; events come back as messages. */
@RunWith(RobolectricTestRunner.class)
public class LiveHelperTest {
    private UnityPlayerActivity activity;
    private HttpServer graph;
    private ServerSocket ingest;
    /** Requests the Graph server got, as "METHOD path?query body". */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because a test changes the answer mid-test while server threads read it.
     */
    private volatile String liveVideoAnswer;
    /**
     * Each /token request removes and returns the head of this list, so answers are used once, in
     * order.
     */
    private final List<String> twitchTokenAnswers = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The default YouTube broadcast answer; youtubeSignsInWithTheGoogleAccountAndGetsItsIngestion
     * swaps in an error body.
     */
    private volatile String youtubeBroadcastAnswer = "{\"id\":\"b1\"}";

    @Before
    public void setUp() throws Exception {
        // process-wide state that a new process would start without
        for (String name : new String[]{"mInit", "mIsUnity", "mRegisterNetworkChangeReceiver"}) {
            // Static flags that would otherwise carry state from one test into the next.
            setStatic(LiveHelper.class, name, false);
        }
        setStatic(LiveHelper.class, "mMicOn", true);
        setStatic(LiveHelper.class, "mActivity", null);
        setStatic(LiveHelper.class, "mFloatingMenu", null);
        setStatic(LiveManager.class, "sInstance", null);
        AccessToken.setCurrentAccessToken(null);
        SGameUtility.setPermissionListener(null);
        SGameUtility.setActivityResultListener(null);
        UnityPlayer.sentMessages.clear();

        // Bound to loopback on a free port. The 5 s timeout makes accept() in
        // broadcastGoesLivePausesAndStops fail instead of hanging if no push connects.
        ingest = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        ingest.setSoTimeout(5000);
        // The stream URL points at the local ingest, so going live opens a real socket to it.
        liveVideoAnswer = "{\"id\":\"v1\",\"stream_url\":\"rtmp://127.0.0.1:" + ingest.getLocalPort() + "/live/k1\"}";
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer picks the longest matching context, so "/" takes every path that is not under
        // /yt/ or /tw/.
        graph.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            // A live video creation gets the stream URL. Any other Graph call, including viewer
            // polling, gets live_views 7.
            String answer = exchange.getRequestURI().getPath().endsWith("/live_videos")
                    ? liveVideoAnswer : "{\"id\":\"v1\",\"live_views\":\"7\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        graph.createContext("/yt/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization"));
            String answer = path.endsWith("/liveBroadcasts") ? youtubeBroadcastAnswer
                    : path.endsWith("/liveStreams")
                    ? "{\"id\":\"s1\",\"cdn\":{\"ingestionInfo\":{\"ingestionAddress\":\"rtmp://127.0.0.1:"
                            + ingest.getLocalPort() + "/yt\",\"streamName\":\"n1\"}}}"
                    : path.endsWith("/videos") ? "{\"items\":[{\"liveStreamingDetails\":{\"concurrentViewers\":\"3\"}}]}"
                    : "{\"id\":\"b1\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // An answer containing "error" is sent with 403, so the client sees a failed request
            // with an error body.
            exchange.sendResponseHeaders(answer.contains("\"error\"") ? 403 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        graph.createContext("/tw/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // An interval of 0 in the device-code answer keeps token polling from waiting between
            // attempts.
            String answer = path.endsWith("/device")
                    ? "{\"device_code\":\"d1\",\"verification_uri\":\"https://example.com/activate\",\"interval\":0}"
                    : path.endsWith("/token") ? twitchTokenAnswers.remove(0)
                    : path.endsWith("/users") ? "{\"data\":[{\"id\":\"42\"}]}"
                    : path.endsWith("/streams/key") ? "{\"data\":[{\"stream_key\":\"live_42\"}]}"
                    : "{\"ingests\":[{\"url_template\":\"rtmp://127.0.0.1:" + ingest.getLocalPort() + "/app/{stream_key}\"}]}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // An answer containing "message", such as access_denied or authorization_pending, is
            // sent with 400.
            exchange.sendResponseHeaders(answer.contains("\"message\"") ? 400 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        graph.start();
        // All three Twitch URL properties point at the /tw context.
        for (String property : new String[]{TwitchUtil.ID_URL_PROPERTY, TwitchUtil.API_URL_PROPERTY, TwitchUtil.INGEST_URL_PROPERTY}) {
            System.setProperty(property, "http://127.0.0.1:" + graph.getAddress().getPort() + "/tw");
        }
        System.setProperty(GraphRequest.GRAPH_URL_PROPERTY, "http://127.0.0.1:" + graph.getAddress().getPort());
        System.setProperty(YoutubeUtil.API_URL_PROPERTY, "http://127.0.0.1:" + graph.getAddress().getPort() + "/yt");

        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @After
    public void tearDown() throws Exception {
        // Stops viewer polling so it cannot keep running after the server is gone or into the next
        // test.
        LiveManager.getInstance().stopViewersRefresh();
        graph.stop(0);
        ingest.close();
        // The properties are process-wide, so they are cleared to keep them from leaking into
        // other test classes.
        System.clearProperty(GraphRequest.GRAPH_URL_PROPERTY);
        System.clearProperty(YoutubeUtil.API_URL_PROPERTY);
        for (String property : new String[]{TwitchUtil.ID_URL_PROPERTY, TwitchUtil.API_URL_PROPERTY, TwitchUtil.INGEST_URL_PROPERTY}) {
            System.clearProperty(property);
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the HTTP and socket work runs on threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 5 s deadline. The looper is idled before each check so results posted to the main thread
        // are handled, and the loop sleeps 5 ms between checks.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }

    private static JSONObject lastEvent() throws Exception {
        // Reads the most recent message; earlier ones are left in the list for tests that count
        // them.
        String[] message = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("GpcLive.GpcLiveService", message[0]);
        assertEquals("GpcLiveCallback", message[1]);
        return new JSONObject(message[2]);
    }

    private static void assertEvent(JSONObject event, int type, int code, int platform) throws Exception {
        assertEquals(event.toString(), type, event.getInt("resultType"));
        assertEquals(event.toString(), code, event.getInt("resultCode"));
        assertEquals(event.toString(), platform, event.getInt("platform"));
    }

    /** The floating windows, beside the activity's own. */
    private List<View> windows() {
        // The decor view is removed so that only the floating windows remain.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        List<View> views = new ArrayList<View>(wm.getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    /** The engine's init; with a Facebook token of the given permissions already held. */
    private void initSignedIn(String... permissions) {
        // With no permissions no token is set, which leaves Facebook signed out.
        if (permissions.length > 0) {
            AccessToken.setCurrentAccessToken(new AccessToken("tok", "u1",
                    new HashSet<String>(Arrays.asList(permissions)), new Date(System.currentTimeMillis() + 3600000)));
        }
        LiveHelper.init();
        idle();
    }

    private TXLivePusher pusher() throws Exception {
        // Read by reflection from the TxRtmpManager singleton, so tests can inspect the pusher's
        // state.
        return (TXLivePusher) getField(TxRtmpManager.getInstance(), "mTXLivePusher");
    }

    @Test
    public void initShowsTheFloatingMenuWhoseButtonsReachTheGame() throws Exception {
        initSignedIn();
        LiveHelper.setLogEnable(true);
        assertTrue(LiveHelper.isSupported());
        assertTrue(windows().isEmpty());

        LiveHelper.showLiveWindow();
        idle();
        assertEquals(1, windows().size());
        View entry = windows().get(0);
        // The recording icon stays invisible while not live.
        assertEquals(View.INVISIBLE, entry.findViewById(R.id.rec_icon).getVisibility());

        // the entry at the left edge opens the submenu on its right
        assertTrue(entry.findViewById(R.id.btn_entry).performClick());
        assertEquals(2, windows().size());
        View sub = windows().get(1);
        assertNotNull(sub.findViewById(R.id.btn_live));
        // The viewer count starts at "0" before any poll.
        assertEquals("0", ((TextView) sub.findViewById(R.id.viewers_text)).getText().toString());
        assertTrue(sub.findViewById(R.id.btn_live).isSelected());
        assertTrue(sub.findViewById(R.id.btn_voice).isSelected());

        sub.findViewById(R.id.btn_live).performClick();
        JSONObject event = lastEvent();
        assertEvent(event, 2, 8, 0);
        assertFalse(event.has("resultMsg"));

        // the voice button turns the microphone off; without RECORD_AUDIO the pusher stays as it is
        sub.findViewById(R.id.btn_voice).performClick();
        assertFalse(sub.findViewById(R.id.btn_voice).isSelected());
        // The voice button turned off, but without RECORD_AUDIO the pusher was not muted.
        assertFalse(pusher().muted);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission granted, the first click turns the microphone back on and the second
        // turns it off, which now mutes the pusher.
        sub.findViewById(R.id.btn_voice).performClick();
        sub.findViewById(R.id.btn_voice).performClick();
        assertTrue(pusher().muted);
        TxRtmpManager.getInstance().sendAudioData(ByteBuffer.wrap(new byte[]{1, 2, 3, 4}));
        // Four bytes were sent, but a full 2048-byte frame of zeros reaches the pusher.
        assertArrayEquals(new byte[2048], pusher().lastPcmFrame);   // silence while muted

        // dragging the entry moves it and closes the menu; moved right, the menu opens on its left
        View button = entry.findViewById(R.id.btn_entry);
        // The finger goes down at (10, 10) and moves to (110, 60), a shift of (100, 50). The
        // window moves by that amount, from x=0 and y=0 to the x=100 and y=50 checked below.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 110, 60, 0));
        // Releasing after a drag is consumed, and the open submenu closes, which leaves one
        // window.
        assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 110, 60, 0)));
        assertEquals(1, windows().size());
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) entry.getLayoutParams();
        assertEquals(100, at.x);
        assertEquals(50, at.y);
        // Now the submenu opens on the left. The viewer count becomes its first child, and its x
        // is the entry's 100 plus dp_submenu_offset_left.
        button.performClick();
        View left = windows().get(1);
        assertTrue(left.findViewById(R.id.viewers_text) == ((ViewGroup) left).getChildAt(0));
        assertEquals(100 + activity.getResources().getDimensionPixelSize(R.dimen.dp_submenu_offset_left),
                ((WindowManager.LayoutParams) left.getLayoutParams()).x);

        LiveHelper.hideLiveWindow();
        idle();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void platformAuthAsksForTheMicrophoneThenSignsInToFacebook() throws Exception {
        initSignedIn();
        ShadowActivity shadow = shadowOf(activity);

        // refused, may ask again: code 8; refused for good: code 9
        LiveHelper.livePlatformAuth(1);
        // The request uses code 10, which is the code the test passes back in
        // onRequestPermissionsResult.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // When a rationale may still be shown, the refusal is reported as code 8. Once rationale
        // is off, it is reported as code 9.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEvent(lastEvent(), 5, 8, 1);
        LiveHelper.livePlatformAuth(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEvent(lastEvent(), 5, 9, 1);

        LiveHelper.gotoSettings();
        // gotoSettings opens the app details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());

        // granted: Facebook's sign-in screen opens, and its answer arrives through the host activity
        LiveHelper.livePlatformAuth(1);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        // The sign-in asks only for publish_actions.
        assertEquals(Arrays.asList("publish_actions"), login.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        Intent answer = new Intent()
                .putExtra(LoginManager.EXTRA_TOKEN, "tok2")
                .putExtra(LoginManager.EXTRA_USER_ID, "u2")
                .putExtra(LoginManager.EXTRA_EXPIRES_IN, 3600L)
                .putStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS, new ArrayList<String>(Arrays.asList("publish_actions")));
        shadow.receiveResult(login.intent, Activity.RESULT_OK, answer);
        JSONObject event = lastEvent();
        assertEvent(event, 5, 0, 1);
        // puserid carries the user id from the sign-in answer.
        assertEquals("u2", new JSONObject(event.getString("resultMsg")).getString("puserid"));
        assertTrue(LiveHelper.isLivePlatformAuthed(1));
        // Authorization is tracked per platform, so platform 3 stays unauthorized.
        assertFalse(LiveHelper.isLivePlatformAuthed(3));

        LiveHelper.livePlatformUnAuth(1);
        assertFalse(LiveHelper.isLivePlatformAuthed(1));
    }

    @Test
    public void facebookSignInWithoutPublishPermissionFailsAndSignsOut() throws Exception {
        initSignedIn();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LiveHelper.livePlatformAuth(1);
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok").putExtra(LoginManager.EXTRA_USER_ID, "u1"));
        JSONObject event = lastEvent();
        assertEvent(event, 5, 1, 1);
        assertEquals("no permission", event.getString("resultMsg"));
        // The failed sign-in also clears the current token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void streamUrlComesFromTheLiveVideoCall() throws Exception {
        initSignedIn("publish_actions");
        LiveHelper.setLivePlatform(1);
        LiveHelper.setLiveTitleAndDescription("My match", "ranked");
        LiveHelper.getStreamUrl(1);
        waitFor(() -> UnityPlayer.sentMessages.size() == 1);
        JSONObject event = lastEvent();
        assertEvent(event, 5, 7, 1);
        JSONObject msg = new JSONObject(event.getString("resultMsg"));
        assertEquals("v1", msg.getString("id"));
        assertEquals("rtmp://127.0.0.1:" + ingest.getLocalPort() + "/live/k1", msg.getString("rtmpurl"));
        String request = requests.get(0);
        assertTrue(request, request.startsWith("POST /u1/live_videos "));
        // The title goes out percent-encoded with the token in the same request.
        assertTrue(request, request.contains("title=My%20match") && request.contains("access_token=tok"));

        // a Graph error reaches the game as code 5 with its text, and signs out
        liveVideoAnswer = "{\"error\":{\"message\":\"live video limit\"}}";
        LiveHelper.getStreamUrl(1);
        waitFor(() -> UnityPlayer.sentMessages.size() == 2);
        event = lastEvent();
        assertEvent(event, 5, 5, 1);
        assertEquals("live video limit", event.getString("resultMsg"));
        // The Graph error also signs out of platform 1.
        assertFalse(LiveHelper.isLivePlatformAuthed(1));
    }

    @Test
    public void youtubeSignsInWithTheGoogleAccountAndGetsItsIngestion() throws Exception {
        initSignedIn();
        LiveHelper.livePlatformAuth(2);
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEvent(lastEvent(), 5, 1, 2);   // no Google account on the device

        AccountManager accounts = AccountManager.get(activity);
        Account account = new Account("player@example.com", "com.google");
        shadowOf(accounts).addAccount(account);
        // This sets a token for the YouTube scope on the added account. puserid below is that
        // account's name.
        accounts.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/youtube", "yt-token");
        LiveHelper.livePlatformAuth(2);
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        JSONObject event = lastEvent();
        assertEvent(event, 5, 0, 2);
        assertEquals("player@example.com", new JSONObject(event.getString("resultMsg")).getString("puserid"));
        assertTrue(LiveHelper.isLivePlatformAuthed(2));

        LiveHelper.getStreamUrl(2);
        // Three messages: the failed and the successful sign-in, then the stream URL.
        waitFor(() -> UnityPlayer.sentMessages.size() == 3);
        event = lastEvent();
        assertEvent(event, 5, 7, 2);
        assertEquals("rtmp://127.0.0.1:" + ingest.getLocalPort() + "/yt/n1",
                new JSONObject(event.getString("resultMsg")).getString("rtmpurl"));
        // The bind is the third request, after creating the broadcast (b1) and the stream (s1). It
        // carries both ids and the account's token as a Bearer credential.
        assertTrue(requests.get(2), requests.get(2).startsWith("POST /yt/liveBroadcasts/bind?part=id&id=b1&streamId=s1 Bearer yt-token"));

        // a channel that may not stream live: code 10
        youtubeBroadcastAnswer = "{\"error\":{\"message\":\"not enabled\",\"errors\":[{\"reason\":\"liveStreamingNotEnabled\"}]}}";
        LiveHelper.getStreamUrl(2);
        waitFor(() -> UnityPlayer.sentMessages.size() == 4);
        assertEvent(lastEvent(), 5, 10, 2);
    }

    @Test
    public void twitchSignsInWithTheDeviceFlowAndGetsTheIngestWithTheKey() throws Exception {
        initSignedIn();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The first sign-in uses access_denied. The second sees authorization_pending, then
        // receives the token.
        twitchTokenAnswers.addAll(Arrays.asList("{\"message\":\"access_denied\"}",
                "{\"message\":\"authorization_pending\"}", "{\"access_token\":\"tw-token\"}"));
        LiveHelper.livePlatformAuth(3);
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> UnityPlayer.sentMessages.size() == 1);
        assertEvent(lastEvent(), 5, 1, 3);   // the user refused on the verification page
        // The verification page from the device-code answer is opened for the user.
        assertEquals("https://example.com/activate", shadowOf(activity).getNextStartedActivity().getDataString());

        LiveHelper.livePlatformAuth(3);
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> UnityPlayer.sentMessages.size() == 2);
        JSONObject event = lastEvent();
        assertEvent(event, 5, 0, 3);
        // puserid is the id from the /users answer.
        assertEquals("42", new JSONObject(event.getString("resultMsg")).getString("puserid"));

        LiveHelper.getStreamUrl(3);
        waitFor(() -> UnityPlayer.sentMessages.size() == 3);
        event = lastEvent();
        assertEvent(event, 5, 7, 3);
        // The ingest template's {stream_key} is filled with the key from /streams/key.
        assertEquals("rtmp://127.0.0.1:" + ingest.getLocalPort() + "/app/live_42",
                new JSONObject(event.getString("resultMsg")).getString("rtmpurl"));
    }

    @Test
    public void streamUrlWithoutPublishPermissionSendsNoRequest() throws Exception {
        initSignedIn("public_profile");
        LiveHelper.setLivePlatform(1);
        LiveHelper.getStreamUrl(1);
        idle();
        assertEvent(lastEvent(), 5, 5, 1);
        // Without publish_actions the call fails with code 5 and no request reaches the Graph
        // server.
        assertTrue(requests.isEmpty());
    }

    /** Signs in, gets the URL and goes live; returns the number of messages so far. */
    private int goLive() throws Exception {
        initSignedIn("publish_actions");
        LiveHelper.setLivePlatform(1);
        LiveHelper.getStreamUrl(1);
        waitFor(() -> UnityPlayer.sentMessages.size() == 1);
        LiveHelper.playLive();
        // playLive reports type 4, code 4 right away, without waiting.
        assertEvent(lastEvent(), 4, 4, 1);
        return UnityPlayer.sentMessages.size();
    }

    @Test
    public void broadcastGoesLivePausesAndStops() throws Exception {
        goLive();
        assertTrue(LiveHelper.isLiveBroadcasting());
        TXLivePusher pusher = pusher();
        assertEquals("rtmp://127.0.0.1:" + ingest.getLocalPort() + "/live/k1", pusher.url);
        assertTrue(pusher.pushing && pusher.capturing);
        assertEquals(16000, pusher.config.audioSampleRate);
        // accept returns only if the pusher really connected to the ingest, within the 5 s socket
        // timeout.
        try (Socket accepted = ingest.accept()) {
            assertNotNull(accepted);
        }

        // Pausing reports code 5, pauses the pusher with a 1280x720 pause image, and sets
        // liveStatus to 5.
        LiveHelper.onPause(true);
        assertEvent(lastEvent(), 4, 5, 1);
        assertTrue(pusher.paused);
        assertEquals("1280x720", pusher.config.pauseImg.getWidth() + "x" + pusher.config.pauseImg.getHeight());
        assertEquals(5, LiveHelper.liveStatus());
        LiveHelper.onPause(false);
        assertEvent(lastEvent(), 4, 4, 1);
        assertFalse(pusher.paused);

        // network changes reach the game while live
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // An LTE mobile connection maps to network type 5.
        shadowOf(cm).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(5, LiveHelper.getNetworkType());
        // The connectivity broadcast reaches the game as type 1, code 5 while live.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEvent(lastEvent(), 1, 5, 1);

        // Logging is raised to DEBUG around stopLive so that the stop result log is recorded for
        // ShadowLog, then set back to ERROR.
        LogUtil.setLevel(Log.DEBUG);
        LiveHelper.stopLive();
        LogUtil.setLevel(Log.ERROR);
        assertEvent(lastEvent(), 4, 8, 1);
        assertFalse(LiveHelper.isLiveBroadcasting());
        assertFalse(pusher.pushing || pusher.capturing);
        // the platform answers the stop
        assertTrue(ShadowLog.getLogsForTag("LiveManager").stream().anyMatch(log -> log.msg.startsWith("stopStreaming result:0")));
        // Counted before the second stop, to prove it sends nothing.
        int count = UnityPlayer.sentMessages.size();
        LiveHelper.stopLive();   // not live: nothing happens
        assertEquals(count, UnityPlayer.sentMessages.size());
    }

    @Test
    public void aLostIngestStopsTheBroadcastAndReportsTheError() throws Exception {
        // With the ingest closed before going live, the push cannot connect.
        ingest.close();
        // count is final, so the lambda below can use it.
        int count = goLive();
        waitFor(() -> UnityPlayer.sentMessages.size() == count + 2);
        // Two messages follow playLive: a stop (type 4, code 8) and then the network error (type
        // 3), and liveStatus ends at 8.
        assertEvent(new JSONObject(UnityPlayer.sentMessages.get(count)[2]), 4, 8, 1);
        JSONObject error = lastEvent();
        assertEvent(error, 3, TXLivePusher.PUSH_ERR_NET_DISCONNECT, 1);
        assertTrue(error.getString("resultMsg").contains("connect"));
        assertEquals(8, LiveHelper.liveStatus());
    }

    @Test
    public void viewerCountIsPolledWhileLiveAtTheIntervalInSeconds() throws Exception {
        // The interval is in seconds, so polls come 2 s apart.
        LiveHelper.setViewsRefreshInterval(2);
        goLive();
        LiveHelper.showLiveWindow();
        idle();
        windows().get(0).findViewById(R.id.btn_entry).performClick();
        TextView viewers = windows().get(1).findViewById(R.id.viewers_text);
        waitFor(() -> "7".equals(viewers.getText().toString()));
        // 300 ms after the first "7" there is still one poll, because the next one is not due for
        // 2 s.
        Thread.sleep(300);
        long polls = requests.stream().filter(r -> r.startsWith("GET /v1?")).count();
        assertEquals(1, polls);
        // The second request, right after the live video POST, is the poll asking for live_views.
        assertTrue(requests.get(1).contains("fields=live_views"));
        assertEquals(View.VISIBLE, windows().get(0).findViewById(R.id.rec_icon).getVisibility());
        LiveHelper.stopLive();
        // Stopping hides the recording icon again.
        assertEquals(View.INVISIBLE, windows().get(0).findViewById(R.id.rec_icon).getVisibility());
    }

    @Test
    public void privacyModeSetsThePauseImageAtCaptureSize() throws Exception {
        TxRtmpManager rtmp = TxRtmpManager.getInstance();
        // Tears down and re-inits the singleton so this test starts from a fresh push config.
        rtmp.tearDown();
        rtmp.init(activity, 0);
        LivePushConfig config = new LivePushConfig();
        config.videoResolutionType = 2;   // 360x640 portrait
        rtmp.setLivePushConfig(config);
        // With no asset path, a default pause image is made at the capture size, 360x640 for type
        // 2, and the sample rate stays 44100.
        rtmp.initPrivacyMode(null, null);
        TXLivePushConfig pushConfig = (TXLivePushConfig) getField(rtmp, "mTXLivePushConfig");
        Bitmap image = pushConfig.pauseImg;
        assertNotNull(image);
        assertEquals(360, image.getWidth());
        assertEquals(640, image.getHeight());
        assertEquals(44100, pushConfig.audioSampleRate);

        // an asset that isn't there gives no image
        rtmp.initPrivacyMode("privacy/missing.png", "");
        assertNull(pushConfig.pauseImg);
    }
}
