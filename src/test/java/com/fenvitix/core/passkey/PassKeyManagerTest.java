/*
 * Drives PassKeyManager against the test's CredentialManager, whose static createAnswer and
 * getAnswer set the next response or exception and whose lastRequest keeps the request sent. The
 * test waits for each result with Sdk.await, passing a result id and a running count: 2505 for
 * creations, counted 1 to 3, and 2506 for logins, counted 1 and 2. The cases run in order, so each
 * answer must be set before its call.
 */
package com.fenvitix.core.passkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.CredentialManager;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPublicKeyCredentialOption;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.CreateCredentialCancellationException;
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException;

import com.fenvitix.Sdk;
import com.fenvitix.api.passkey.INTLPassKeyResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: passkey creation and login through Credential Manager. */
@RunWith(RobolectricTestRunner.class)
public class PassKeyManagerTest {
    @Test
    public void createsAndLogsInWithPasskeysAndReportsCancelAndErrors() throws Exception {
        Sdk.start();
        // The Google Play services package is installed before the availability check, which the
        // test expects to pass.
        Sdk.install("com.google.android.gms");
        PassKeyManager passKeys = new PassKeyManager();
        assertTrue(passKeys.isPassKeyAvailable());

        // A successful create reports method_id_ 2406 and ret_code_ 0, returns the registration
        // JSON and the session id passed in, and sends the request JSON to Credential Manager
        // unchanged.
        CredentialManager.createAnswer = new CreatePublicKeyCredentialResponse("{\"id\":\"cred-9\"}");
        passKeys.createPassKey("{\"challenge\":\"c1\"}", "session-1", "s1");
        INTLPassKeyResult created = (INTLPassKeyResult) Sdk.await(2505, 1);
        assertEquals(2406, created.method_id_);
        assertEquals(0, created.ret_code_);
        assertEquals("{\"id\":\"cred-9\"}", created.response_json_);
        assertEquals("session-1", created.session_id_);
        assertEquals("{\"challenge\":\"c1\"}", ((CreatePublicKeyCredentialRequest) CredentialManager.lastRequest).getRequestJson());

        // A DOM error naming the excluded-credential case becomes ret_code_ 3 with third_code_
        // 10088.
        CredentialManager.createAnswer = new CreatePublicKeyCredentialDomException(PassKeyManager.OneOfTheExcludedCredentialsExistOnTheLocalDevice);
        passKeys.createPassKey("{\"challenge\":\"c2\"}", "session-2", "s2");
        INTLPassKeyResult exists = (INTLPassKeyResult) Sdk.await(2505, 2);
        assertEquals(3, exists.ret_code_);
        assertEquals(10088, exists.third_code_);

        // A cancellation exception becomes ret_code_ 2.
        CredentialManager.createAnswer = new CreateCredentialCancellationException("closed");
        passKeys.createPassKey("{\"challenge\":\"c3\"}", "session-3", "s3");
        assertEquals(2, Sdk.await(2505, 3).ret_code_);

        CredentialManager.getAnswer = new GetCredentialResponse(new PublicKeyCredential("{\"signature\":\"sig\"}"));
        // A login with a credential id keeps the challenge and adds an allowCredentials entry of
        // type public-key with transports internal and hybrid, and its answer carries method_id_
        // 2408.
        passKeys.loginPassKey("{\"challenge\":\"c4\"}", "session-4", "cred-9", "s4");
        INTLPassKeyResult login = (INTLPassKeyResult) Sdk.await(2506, 1);
        assertEquals(2408, login.method_id_);
        assertEquals(0, login.ret_code_);
        assertEquals("{\"signature\":\"sig\"}", login.response_json_);
        JSONObject sent = new JSONObject(((GetPublicKeyCredentialOption) ((GetCredentialRequest) CredentialManager.lastRequest)
                .getCredentialOptions().get(0)).getRequestJson());
        assertEquals("c4", sent.getString("challenge"));
        assertEquals("{\"id\":\"cred-9\",\"type\":\"public-key\",\"transports\":[\"internal\",\"hybrid\"]}",
                sent.getJSONArray("allowCredentials").get(0).toString());

        passKeys.loginPassKey("{\"challenge\":\"c5\"}", "session-5", "", "s5"); // no passkey on the device
        // An empty credential id is answered with method_id_ 2407 rather than 2408.
        INTLPassKeyResult none = (INTLPassKeyResult) Sdk.await(2506, 2);
        assertEquals(2407, none.method_id_);
        assertEquals(3, none.ret_code_);
        assertEquals(10090, none.third_code_);
    }
}
