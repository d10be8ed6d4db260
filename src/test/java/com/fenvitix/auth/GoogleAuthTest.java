/*
 * Tests Google sign-in through two back ends, the legacy GoogleSignIn one and the
 * CredentialManager one, both reached as BaseGoogleAuth channels. Each test starts the SDK with a
 * client key, installs the Play services package and reads results from INTLNative by observer id.
 * Successful logins arrive on observer 106, failures on 101 and logouts on 105. The legacy flow
 * starts a sign-in activity and a keep-alive foreground service, and its result comes back through
 * INTLSDK.onActivityResult.
 */
package com.fenvitix.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import androidx.credentials.CredentialManager;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;

import com.fenvitix.Sdk;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.tools.INTLNative;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Job 3: Google sign-in through both back ends, with the keep-alive service. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest {
    private static BaseGoogleAuth channel(String backEnd) {
        return (BaseGoogleAuth) INTLModules.getInstance().getChannelInstance(AuthInterface.class,
                "com.fenvitix.auth.GoogleAuth" + backEnd, "s0", false);
    }

    @Test
    public void legacySignsInThroughTheSignInScreenAutoLogsInAndLogsOut() throws Exception {
        Activity activity = Sdk.start("GOOGLE_CLIENT_KEY_ANDROID", "client-1");
        Sdk.install("com.google.android.gms");
        // Signing out first drops any account left by earlier work, so the login must go through
        // the sign-in screen.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut(); // a new device
        // The account the sign-in screen hands back; it carries both an id token and an auth code.
        GoogleSignIn.pickedAccount = new GoogleSignInAccount("ann@example.org", "Ann", "id-token", "auth-code");
        BaseGoogleAuth google = channel("Legacy");

        google.login(Sdk.params("s1", 102, ""), "");
        // Runs the posted work so the sign-in activity has been started before it is read.
        Sdk.idle();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(GoogleKeepAliveService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the start intent, so the service is created and started by hand
        // before its notification is checked.
        GoogleKeepAliveService keepAlive = Robolectric.buildService(GoogleKeepAliveService.class, service).create().startCommand(0, 1).get();
        Notification notification = shadowOf(keepAlive).getLastForegroundNotification();
        assertEquals("Allstar", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The result is delivered through the SDK's own onActivityResult, as the game activity
        // would deliver it.
        INTLSDK.onActivityResult(9001, Activity.RESULT_OK, new Intent());
        INTLAuthPluginResult result = (INTLAuthPluginResult) Sdk.await(106, 1);
        assertEquals("Google", result.channel_);
        assertEquals(6, result.channelid_);
        assertEquals(102, result.method_id_);
        // only the token that was asked for: the id token, not the auth code
        assertEquals("{\"id_token\":\"id-token\",\"app_id\":\"client-1\"}", result.plugin_data_);
        // Once the result is handled, the keep-alive service must have been stopped.
        assertEquals(GoogleKeepAliveService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());

        // autoLogin is expected to take channel_info from the stored native auth result, so its id
        // token comes back unchanged.
        INTLNative.authResultJson = "{\"channel_info\":\"{\\\"id_token\\\":\\\"stored\\\"}\"}";
        google.autoLogin(Sdk.params("s2", 101, ""), "");
        // Count 2, because the first result on observer 106 was the login.
        assertEquals("{\"id_token\":\"stored\"}", ((INTLAuthPluginResult) Sdk.await(106, 2)).plugin_data_);

        google.logout(Sdk.params("s3", 105, ""));
        INTLResult logout = Sdk.await(105, 1);
        // The logout result carries method id 107, not the 105 it was requested with.
        assertEquals(107, logout.method_id_);
        assertEquals(0, logout.ret_code_);
        // Logout also signs out of GoogleSignIn, so no account is left.
        assertEquals(null, GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void legacyReportsCancelMissingTokenAndMissingPlayServices() throws Exception {
        // The client key is empty. Play services is not yet installed, so the first login fails
        // with SERVICE_MISSING as its third code.
        Activity activity = Sdk.start("GOOGLE_CLIENT_KEY_ANDROID", "");
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        BaseGoogleAuth google = channel("Legacy");
        google.login(Sdk.params("s1", 102, ""), "");
        INTLResult noPlay = Sdk.await(101, 1);
        assertEquals(9999, noPlay.ret_code_);
        assertEquals(ConnectionResult.SERVICE_MISSING, noPlay.third_code_);

        Sdk.install("com.google.android.gms");
        // No account is picked, and the canceled result below is reported as ret code 2.
        GoogleSignIn.pickedAccount = null;
        google.login(Sdk.params("s2", 102, ""), "");
        Sdk.idle();
        INTLSDK.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        INTLResult cancel = Sdk.await(101, 2);
        assertEquals(2, cancel.ret_code_);
        assertEquals(12501, cancel.third_code_);

        // without a client key no token is asked for
        GoogleSignIn.pickedAccount = new GoogleSignInAccount("ann@example.org", "Ann", "id-token", "auth-code");
        google.login(Sdk.params("s3", 102, ""), "");
        Sdk.idle();
        INTLSDK.onActivityResult(9001, Activity.RESULT_OK, new Intent());
        // With an account picked but no client key, the login still fails, here with code 13.
        assertEquals(13, Sdk.await(101, 3).ret_code_);
    }

    @Test
    public void credentialManagerSignsInAndReportsCancelNoCredentialAndLogout() throws Exception {
        Sdk.start("GOOGLE_CLIENT_KEY_ANDROID", "client-1");
        Sdk.install("com.google.android.gms");
        BaseGoogleAuth google = channel("CredentialManager");

        // The answer the credential manager gives to the next request.
        CredentialManager.getAnswer = new GetCredentialResponse(
                new GoogleIdTokenCredential("ann@example.org", "id-token", "Ann Lee", "Lee", "Ann"));
        google.login(Sdk.params("s1", 102, ""), "");
        INTLAuthPluginResult result = (INTLAuthPluginResult) Sdk.await(106, 1);
        // This back end sends an empty code, plus email and display name beside the id token.
        assertEquals("{\"code\":\"\",\"id_token\":\"id-token\",\"app_id\":\"client-1\",\"email\":\"ann@example.org\",\"display_name\":\"Ann Lee\"}",
                result.plugin_data_);
        GetSignInWithGoogleOption option = (GetSignInWithGoogleOption)
                ((GetCredentialRequest) CredentialManager.lastRequest).getCredentialOptions().get(0);
        assertEquals("client-1", option.getServerClientId());
        // The request's first option must carry the client key and a 24-character nonce.
        assertEquals(24, option.getNonce().length());

        CredentialManager.getAnswer = new GetCredentialCancellationException("closed");
        google.login(Sdk.params("s2", 102, ""), "");
        INTLResult cancel = Sdk.await(101, 1);
        assertEquals(2, cancel.ret_code_);
        assertEquals(12501, cancel.third_code_);

        google.login(Sdk.params("s3", 102, ""), ""); // nothing saved on the device
        INTLResult none = Sdk.await(101, 2);
        // No saved credential fails with ret code 9999, the same as missing Play services, but
        // with third code 10.
        assertEquals(9999, none.ret_code_);
        assertEquals(10, none.third_code_);

        google.logout(Sdk.params("s4", 105, ""));
        INTLResult logout = Sdk.await(105, 1);
        assertEquals(107, logout.method_id_);
        assertEquals(0, logout.ret_code_);
    }

    @Test
    public void credentialManagerMadeWithoutAnActivityReportsAnError() throws Exception {
        Activity activity = Sdk.start("GOOGLE_CLIENT_KEY_ANDROID", "client-1");
        Sdk.install("com.google.android.gms");
        // The channel is made while the cached activity is null and the activity is put back
        // afterwards, so only its creation lacked an activity.
        Field cached = INTLSDK.class.getDeclaredField("mActivityCached");
        cached.setAccessible(true);
        cached.set(null, null);
        BaseGoogleAuth google = channel("CredentialManager");
        cached.set(null, activity);

        google.login(Sdk.params("s1", 102, ""), "");
        // Both login and logout then fail with 9999 on their own observers.
        assertEquals(9999, Sdk.await(101, 1).ret_code_);
        google.logout(Sdk.params("s2", 105, ""));
        assertEquals(9999, Sdk.await(105, 1).ret_code_);
    }
}
