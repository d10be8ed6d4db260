/*
 * Drives the VK and Twitter sign-in channels, loaded through the module registry, by feeding each
 * login the activity result it waits for and then checking the result the SDK reports. Each test
 * walks one channel through success, cancel and logout in a fixed order, so every step reads the
 * newest result recorded under its id. The Twitter test first logs in with no page configured. It
 * then sets the page address and drives the page's WebView to a redirect. The page's finish code
 * and result intent are fed back as the activity result.
 */
package com.fenvitix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.fenvitix.Sdk;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.wrapper.TwitterWebLoginActivity;
import com.vk.api.sdk.VK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Map;

/** Job 4: VK sign-in and Twitter web sign-in: success, cancel, error, logout. */
@RunWith(RobolectricTestRunner.class)
public class VKAndTwitterAuthTest {
    /**
     * Asks the module registry for the channel class named com.fenvitix.auth.<name>Auth, so "VK"
     * gives com.fenvitix.auth.VKAuth and "Twitter" gives com.fenvitix.auth.TwitterAuth.
     */
    private static AuthInterface channel(String name) {
        return (AuthInterface) INTLModules.getInstance().getChannelInstance(AuthInterface.class,
                "com.fenvitix.auth." + name + "Auth", "s0", false);
    }

    @Test
    public void vkSignsInWithTheScopesAndReportsCancelErrorAndLogout() throws Exception {
        Activity activity = Sdk.start("VK_APP_ID", "5551");
        AuthInterface vk = channel("VK");

        // The scope string FRIENDS,WALL,NOPE reaches the started screen as [FRIENDS, WALL],
        // because the unknown NOPE is dropped.
        vk.login(Sdk.params("s1", 102, ""), "FRIENDS,WALL,NOPE");
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("[FRIENDS, WALL]", screen.intent.getStringExtra("scopes"));
        // Feeding the started request code back with a token and a user id completes the login,
        // and the plugin data pairs that token with the app id 5551 given to Sdk.start.
        INTLSDK.onActivityResult(screen.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "vk-token").putExtra("user_id", 42));
        INTLAuthPluginResult result = (INTLAuthPluginResult) Sdk.last(106);
        assertEquals("VK", result.channel_);
        assertEquals(19, result.channelid_);
        assertEquals("{\"token\":\"vk-token\",\"app_id\":\"5551\"}", result.plugin_data_);
        assertTrue(VK.isLoggedIn());

        // An empty scope string falls back to the single scope OFFLINE.
        vk.login(Sdk.params("s2", 102, ""), "");
        screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("[OFFLINE]", screen.intent.getStringExtra("scopes"));
        // A cancelled result with no intent is reported as ret_code_ 2 with the message Cancelled.
        INTLSDK.onActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
        INTLResult cancel = Sdk.last(101);
        assertEquals(2, cancel.ret_code_);
        assertEquals("Cancelled", cancel.third_msg_);

        vk.login(Sdk.params("s3", 102, ""), "");
        // This result is fed straight to VK.LOGIN_REQUEST_CODE without reading the started screen.
        // An error extra on an OK result becomes ret_code_ 9999, with the error text appended
        // after "unknown error: ".
        INTLSDK.onActivityResult(VK.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "app blocked"));
        INTLResult error = Sdk.last(101);
        assertEquals(9999, error.ret_code_);
        assertEquals("unknown error: app blocked", error.third_msg_);

        // Logout is reported under id 105 with method_id_ 107 and leaves VK signed out.
        vk.logout(Sdk.params("s4", 105, ""));
        assertEquals(107, Sdk.last(105).method_id_);
        assertEquals(false, VK.isLoggedIn());
        assertEquals(45, vk.getAuthOverTime());
    }

    /** Loads the page that the login started and follows it to the given address. */
    private static Intent[] loginPage(Activity activity, String endAddress) {
        // Takes the screen the login started, builds the web login activity from that same intent
        // and finds its WebView as the first child of the content view.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        TwitterWebLoginActivity page = Robolectric.buildActivity(TwitterWebLoginActivity.class, started.intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8/twitterlogin.html", shadowOf(webView).getLastLoadedUrl());
        // The hand-built request passes the end address to the page's WebViewClient as a
        // main-frame GET redirect, and the page must finish on it.
        final Uri end = Uri.parse(endAddress);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() {
                return end;
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return true;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
        assertTrue(page.isFinishing());
        // An Intent array can't hold the int result code, so the code goes into a second intent as
        // the extra "code", and callers read it back with getIntExtra.
        return new Intent[]{shadowOf(page).getResultIntent(), new Intent().putExtra("code", shadowOf(page).getResultCode())};
    }

    @Test
    public void twitterSignsInOnTheWebPageAndReportsCancelAndLogout() throws Exception {
        Activity activity = Sdk.start();
        AuthInterface twitter = channel("Twitter");
        twitter.login(Sdk.params("s1", 102, ""), "");
        assertEquals(11, Sdk.last(101).ret_code_); // no login page set

        // Setting this address is what lets the next login open the page, and loginPage checks
        // that the page loaded exactly this address.
        Sdk.config("TWITTER_WEB_LOGIN_URL", "http://127.0.0.1:8/twitterlogin.html");
        // The clearTwitterCookie flag from the params ends up in the plugin data next to
        // oauth_token and oauth_secret from the redirect, while user_id and screen_name from the
        // redirect are not included.
        twitter.login(Sdk.params("s2", 102, "{\"clearTwitterCookie\":true}"), "");
        Intent[] answer = loginPage(activity, "game://twitter?oauth_token=t1&oauth_token_secret=s1&user_id=7&screen_name=ann");
        // The result is fed under request code 140, with the page's own result code taken from the
        // second intent.
        INTLSDK.onActivityResult(140, answer[1].getIntExtra("code", 0), answer[0]);
        INTLAuthPluginResult result = (INTLAuthPluginResult) Sdk.last(106);
        assertEquals("Twitter", result.channel_);
        assertEquals(9, result.channelid_);
        assertEquals("{\"oauth_token\":\"t1\",\"oauth_secret\":\"s1\",\"clearTwitterCookie\":true}", result.plugin_data_);

        twitter.login(Sdk.params("s3", 102, ""), "");
        // A redirect carrying denied instead of a token reports ret_code_ 2, and it is the second
        // result under 101 after the missing-page failure.
        answer = loginPage(activity, "game://twitter?denied=t2");
        INTLSDK.onActivityResult(140, answer[1].getIntExtra("code", 0), answer[0]);
        INTLResult cancel = Sdk.last(101);
        assertEquals(2, cancel.ret_code_);
        assertEquals(2, Sdk.results(101).size());

        // the game activity goes away while the page shows: a cancel
        twitter.login(Sdk.params("s4", 102, ""), "");
        // Destroying the game activity while the page is up adds a third result under 101 without
        // any activity result being fed.
        Sdk.controller.destroy();
        assertEquals(3, Sdk.results(101).size());
        assertEquals(2, Sdk.last(101).ret_code_);

        // Twitter logout reports the same method_id_ 107 under 105 as VK.
        twitter.logout(Sdk.params("s5", 105, ""));
        assertEquals(107, Sdk.last(105).method_id_);
    }
}
