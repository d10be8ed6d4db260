/*
 * Drives the VK and YouTube friend channels through the module registry and checks the results
 * they report. VK calls go to the test's VK class, which answers API calls from its apiAnswers
 * queue in order and records each request in VK.requests. As a result, each call uses up one
 * queued answer, and request indexes count across the test. YouTube is checked two ways. One
 * shares to the app through a content URI. The other uploads to a local HTTP server set as
 * YOUTUBE_API_ROOT_URL, reached after an account pick (request 1000) and a consent screen (request
 * 1001).
 */
package com.fenvitix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.fenvitix.Sdk;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.api.friend.INTLPersonInfo;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.tools.INTLModules;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.sun.net.httpserver.HttpServer;
import com.vk.api.sdk.VK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 5: VK friend list and share; YouTube video share by the app or by a Data API upload. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
    /**
     * Asks the module registry for com.fenvitix.friend.<name>Friend, so "Youtube" gives
     * com.fenvitix.friend.YoutubeFriend.
     */
    private static FriendInterface channel(String name) {
        return (FriendInterface) INTLModules.getInstance().getChannelInstance(FriendInterface.class,
                "com.fenvitix.friend." + name + "Friend", "s0", false);
    }

    /**
     * Signs VK in directly, outside the auth channel, with a token and user id 42, and the
     * callback ignores the outcome.
     */
    private static void vkLogin(Activity activity) {
        VK.login(activity, Collections.<com.vk.api.sdk.auth.VKScope>emptyList());
        VK.onActivityResult(VK.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "vk-token").putExtra("user_id", 42), new com.vk.api.sdk.auth.VKAuthCallback() {
                    public void onLogin(com.vk.api.sdk.auth.VKAccessToken token) {
                    }

                    public void onLoginFailed(com.vk.api.sdk.exceptions.VKAuthException e) {
                    }
                });
    }

    @Test
    public void vkQueriesAPageOfFriendsAndSharesALink() throws Exception {
        Activity activity = Sdk.start();
        FriendInterface vk = channel("VK");
        // Logging out first means the query sees no session, whatever an earlier test left behind.
        VK.logout();
        vk.queryFriends(Sdk.params("s1", 203, "{}"), 0, 20, false);
        assertEquals(10, Sdk.last(202).ret_code_); // not signed in

        vkLogin(activity);
        VK.apiAnswers.add(new JSONObject("{\"response\":{\"count\":2,\"items\":["
                + "{\"id\":7,\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"sex\":1,\"country\":{\"title\":\"Norway\"},\"photo_100\":\"http://127.0.0.1/a.png\"},"
                + "{\"id\":8,\"first_name\":\"Bo\",\"last_name\":\"Ek\",\"sex\":2}]}}"));
        // Page 2 at 20 per page becomes offset 40 (2 × 20) in the friends.get call, and
        // photoFieldName from the params is appended to the fields after sex, country and city.
        vk.queryFriends(Sdk.params("s2", 203, "{\"photoFieldName\":\"photo_100\"}"), 2, 20, false);
        INTLFriendResult result = (INTLFriendResult) Sdk.await(202, 2);
        assertEquals("friends.get", VK.requests.get(0).method);
        assertEquals("{user_id=42, count=20, offset=40, order=name, fields=sex,country,city,photo_100}", VK.requests.get(0).params.toString());
        assertEquals(0, result.ret_code_);
        // The name joins first and last name, the country is read from its title, and the picture
        // comes from the field named by photoFieldName.
        INTLPersonInfo ann = result.friend_info_list_.get(0);
        assertEquals("Ann Lee", ann.user_name_);
        assertEquals(2, ann.gender_); // VK's 1 is the SDK's 2
        assertEquals("Norway", ann.country_);
        assertEquals("http://127.0.0.1/a.png", ann.picture_url_);
        // VK's sex 2 comes out as gender 1, so VK's codes 1 and 2 are swapped.
        assertEquals(1, result.friend_info_list_.get(1).gender_);

        // Type 10001 sends desc as the message and link as the attachments parameter.
        INTLFriendReqInfo link = new INTLFriendReqInfo("{\"type\":10001,\"desc\":\"join me\",\"link\":\"https://example.org/r\"}");
        vk.share(Sdk.params("s3", 201, ""), link);
        // The share fails with 15 before the VK app package is installed.
        assertEquals(15, Sdk.last(201).ret_code_); // no VK app
        Sdk.install("com.vkontakte.android");
        // Each share that reaches the API takes the next queued answer: this post id gives
        // ret_code_ 0, and the queued IOException below gives 1100.
        VK.apiAnswers.add(new JSONObject("{\"response\":{\"post_id\":5}}"));
        vk.share(Sdk.params("s4", 201, ""), link);
        assertEquals(0, Sdk.await(201, 2).ret_code_);
        assertEquals("{message=join me, attachments=https://example.org/r}", VK.requests.get(1).params.toString());
        VK.apiAnswers.add(new java.io.IOException("flood control"));
        vk.share(Sdk.params("s5", 201, ""), link);
        assertEquals(1100, Sdk.await(201, 3).ret_code_);
        // Clearing the recorded requests stops later tests from counting this test's calls.
        VK.requests.clear();
    }

    @Test
    public void youtubeSharesThroughTheAppWithAContentUri() throws Exception {
        Activity activity = Sdk.start();
        ComponentName upload = new ComponentName("com.google.android.youtube", "com.google.android.youtube.UploadActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(upload);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(upload, filter);
        File video = new File(activity.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});

        // share_app_first in extra_json sends the clip through the app: the started intent targets
        // the YouTube package and carries the file as a content URI that keeps its path after
        // files/.
        channel("Youtube").share(Sdk.params("s1", 201, ""), new INTLFriendReqInfo("{\"type\":10004,\"title\":\"Win\","
                + "\"media_path\":\"" + video.getPath() + "\",\"extra_json\":\"{\\\"share_app_first\\\":true}\"}"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.youtube", started.intent.getPackage());
        Uri stream = started.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.garlavel.allstar.eu.youtube.provider/files/clip.mp4", stream.toString());
        // Feeding request 369 back with RESULT_OK reports ret_code_ 0.
        INTLSDK.onActivityResult(369, Activity.RESULT_OK, null);
        assertEquals(0, Sdk.last(201).ret_code_);
    }

    @Test
    public void youtubeUploadsByTheDataApiAfterAccountPickAndConsent() throws Exception {
        final List<String> requests = new ArrayList<>();
        // Port 0 lets the system pick a free port, and root is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Reads each body in full and logs the method, path and Authorization header, adding the
        // body size only for /session. It answers /channels with one channel, anything under
        // /upload/ with a Location header pointing at /session, and /session with an uploaded
        // video.
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + (path.equals("/session") ? " " + body.size() : ""));
            String answer = "{}";
            if (path.endsWith("/channels")) {
                answer = "{\"items\":[{\"id\":\"UC1\"}]}";
            } else if (path.startsWith("/upload/")) {
                exchange.getResponseHeaders().add("Location", root + "session");
            } else if (path.equals("/session")) {
                answer = "{\"id\":\"v1\",\"status\":{\"uploadStatus\":\"uploaded\"}}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Sending status 200 with the exact body length gives a fixed-length response.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            Activity activity = Sdk.start("YOUTUBE_API_ROOT_URL", root);
            Sdk.install("com.google.android.gms");
            // There is one Google account on the device, and consent starts off, so the share goes
            // through the account pick and then the consent screen.
            shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@example.org", "com.google"));
            GoogleAuthUtil.consented = false;
            File video = new File(activity.getFilesDir(), "clip.mp4");
            Files.write(video.toPath(), new byte[]{1, 2, 3, 4, 5});
            FriendInterface youtube = channel("Youtube");
            INTLFriendReqInfo reqInfo = new INTLFriendReqInfo("{\"type\":10004,\"title\":\"Win\",\"desc\":\"d\","
                    + "\"media_path\":\"" + video.getPath() + "\",\"extra_json\":\"{\\\"privacy_status\\\":\\\"private\\\"}\"}");

            youtube.share(Sdk.params("s1", 201, ""), reqInfo);
            assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
            INTLSDK.onActivityResult(1000, Activity.RESULT_CANCELED, null);
            // The cancelled pick makes no HTTP calls, so the three requests counted later all come
            // from the second share.
            assertEquals(2, Sdk.last(201).ret_code_); // the account pick was cancelled

            youtube.share(Sdk.params("s2", 201, ""), reqInfo);
            assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
            INTLSDK.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.org"));
            ShadowActivity.IntentForResult consent = null;
            // The consent screen does not appear at once after the pick, so the loop idles and
            // polls up to 500 times, 10 ms apart, which is about five seconds at most.
            for (int i = 0; i < 500 && consent == null; i++) {
                Sdk.idle();
                consent = shadowOf(activity).getNextStartedActivityForResult();
                Thread.sleep(10);
            }
            assertEquals(1001, consent.requestCode);
            // Consent is granted before request 1001 is fed back, and the requests that follow
            // carry Bearer tokens.
            GoogleAuthUtil.consented = true;
            INTLSDK.onActivityResult(1001, Activity.RESULT_OK, null);
            INTLResult result = Sdk.await(201, 2);
            assertEquals(0, result.ret_code_);
            // The three requests are the channel lookup, the upload start that returns the
            // /session Location, and the body sent to /session, whose size 5 matches the five-byte
            // clip.
            assertEquals(3, requests.size());
            assertTrue(requests.get(0), requests.get(0).startsWith("GET /youtube/v3/channels Bearer token-"));
            assertTrue(requests.get(1), requests.get(1).startsWith("POST /upload/youtube/v3/videos Bearer token-"));
            assertTrue(requests.get(2), requests.get(2).endsWith(" 5"));
        } finally {
            // stop(0) returns without waiting for open exchanges, and running it in finally frees
            // the port even when an assertion fails.
            server.stop(0);
        }
    }
}
