/*
 * Signs a user in with Google through Credential Manager and reports results to the SDK through
 * IT.onPluginRetCallback. Login payloads go to observer 106, logout results go to 105, and most
 * login failures go to the observerID field. login and autoLogin store the caller's params in
 * mParams and check Google Play services before calling signIn. signIn reads mParams to choose
 * between replaying saved channel info, a silent credential clear, or a fresh credential request.
 * The credentialManager built in the constructor is shared by signIn and googleLogout, and both
 * report an error instead of using it when it is null.
 */
package com.fenvitix.auth;

import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google authentication manager that uses the Credential Manager API (androidx.credentials).
 */
public class GoogleAuthCredentialManager extends BaseGoogleAuth {

  public static final String GOOGLE_PACKAGE_NAME = "com.google.android.gms";
  /**
   * Passed as the dependency version string to IT.reportPlugin when the constructor finishes.
   */
  public static final String GOOGLE_PLAY_SERVICES_VERSION = "auth:16.0.1games:16.0.0";
  public static CancellationSignal cancellationLoginSignal;
  public static CancellationSignal cancellationLogoutSignal;
  /**
   * Observer ID for failed login results; successful login payloads are sent to 106 instead.
   */
  private final int observerID = 101;
  private final String INTL_GOOGLE_LOGIN_REPORT_TYPE = "GoogleAuthCredentialManager";
  /**
   * Holds the params of the latest login or autoLogin; signIn reads only this field, so it must be
   * set before signIn runs, and it starts as empty params rather than null.
   */
  private INTLBaseParams mParams = new INTLBaseParams();
  /**
   * Stays null when there was no current activity at construction or create threw; signIn and
   * googleLogout check for null before calling it.
   */
  private CredentialManager credentialManager;

  /**
   * Builds the manager from the current activity's application context, so INTLSDK must already
   * have an activity. An empty client key only logs a warning, and exceptions are logged rather
   * than thrown, which leaves credentialManager null. The plugin report runs on every path.
   */
  public GoogleAuthCredentialManager(String seqId) {
    INTLLog.i("[ " + seqId + " ] Google login initialization started");
    if (INTLSDK.getActivityCur() != null) {
      try {
        if (EmptyUtils.isEmpty(INTLConfig.getConfig("GOOGLE_CLIENT_KEY_ANDROID", ""))) {
          INTLLog.w("[ " + seqId + " ] Config GOOGLE_CLIENT_KEY_ANDROID is empty");
        }
        credentialManager = CredentialManager.Companion.create(INTLSDK.getActivityCur().getApplicationContext());
      } catch (Exception e) {
        INTLLog.e("[ " + seqId + " ] Failed to initialize Google API: " + e.getMessage());
      }
    } else {
      INTLLog.e("[ " + seqId + " ] INTLSDK.initialize() must be executed first!");
    }
    IT.reportPlugin("INTLGoogle", "1.31.01.698", "Google", GOOGLE_PLAY_SERVICES_VERSION, seqId);
  }

  /**
   * Returns the Play services availability code, or SERVICE_INVALID without any query when there
   * is no activity; callers treat any value other than SUCCESS as unavailable.
   */
  private int checkGooglePlayServicesAvailable(String seqId) {
    if (INTLSDK.getActivity() == null) {
      INTLLog.e("[ " + seqId + " ] Activity is null");
      // ConnectionResult.SERVICE_INVALID
      return ConnectionResult.SERVICE_INVALID;
    }
    int resultCode = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(INTLSDK.getActivity().getApplicationContext());
    if (resultCode != ConnectionResult.SUCCESS) {
      INTLLog.i("[ " + seqId + " ] Google Play Services not available: " + resultCode);
    }
    return resultCode;
  }

  /**
   * Reports result code 9999 under the params' method and seq IDs, with the Play services code and
   * its error string carried as the third-party code and message.
   */
  private void handleGooglePlayServicesUnavailable(INTLBaseParams param, int resultCode) {
    INTLAuthResult result = new INTLAuthResult(param.method_id_, 9999);
    result.third_code_ = resultCode;
    result.third_msg_ = GoogleApiAvailability.getInstance().getErrorString(resultCode);
    IT.onPluginRetCallback(observerID, result, param.seq_id_);
  }

  @Override
  public void login(INTLBaseParams param, String permissions) {
    INTLLog.i("[ " + param.seq_id_ + " ] Google login is start");
    // Stored before the availability check, so a login that fails the check still leaves mParams
    // pointing at this request.
    mParams = param;
    INTLLog.i("[ " + param.seq_id_ + " ] methodID : " + param.method_id_ + ", login with permissions : " + permissions
            + ", extra : " + param.extra_json_);
    int resultCode = checkGooglePlayServicesAvailable(param.seq_id_);
    if (resultCode != ConnectionResult.SUCCESS) {
      handleGooglePlayServicesUnavailable(param, resultCode);
      return;
    }
    signIn();
  }

  protected void signIn() {
    INTLLog.i("[ " + mParams.seq_id_ + " ] starting credentialManager GoogleAuth sign-in...");

    //If mActionFlag was assigned as auto login, try to login from cache.
    if (mParams.method_id_ == 101 || mParams.method_id_ == 163) {
      INTLLog.i("[ " + mParams.seq_id_ + " ] credentialManager GoogleAuth sign-in, action flag is autoLogin");
      // Method IDs 101 and 163 make no credential request: channel info from the saved auth result
      // is returned unchanged, tagged Google with channel id 6. This branch runs before the
      // credentialManager null check, so it works even when the manager failed to build.
      final INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(mParams.method_id_);
      INTLAuthResult authResult = INTLAuth.getAuthResult();
      pluginResult.channel_ = "Google";
      pluginResult.channelid_ = 6;

      // Use saved channel info directly without re-encoding
      pluginResult.plugin_data_ = authResult.channel_info_;

      IT.onPluginRetCallback(106, pluginResult, mParams.seq_id_);
      return;
    } else if (mParams.method_id_ == 107) {
      //If mActionFlag was assigned as logout, logout from online
      INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected\uff0cmActionFlag is logout");
      // Ensure silent logout is used internally to avoid misleading callback
      googleLogout(mParams.seq_id_, /* notifyCallback */ false);
      return;
    } else if (credentialManager == null) {
      // Reached only for method IDs other than 101, 163 and 107; both codes in the reported result
      // are 9999.
      INTLLog.e("[ " + mParams.seq_id_ + " ] credentialManager is not initialized");
      IT.onPluginRetCallback(observerID, new INTLAuthResult(mParams.method_id_, 9999, 9999, "credentialManager is not initialized"), mParams.seq_id_);
      return;
    } else if (mParams.method_id_ == 103) {
      // A bind clears the credential state before a new account is requested.
      INTLLog.i("[ " + mParams.seq_id_ + " ], google auth bind, mActionFlag is auth bind");
      googleLogout(mParams.seq_id_, /* notifyCallback */ false);
    }

    // Defaults to an empty string when the key is unset; it becomes the server client ID of the
    // Sign in with Google option.
    String clientId = INTLConfig.getConfig("GOOGLE_CLIENT_KEY_ANDROID", "");
    boolean forceChooseAccount = INTLConfig.getConfig("GOOGLE_EVERY_LOGIN_CHOICE_USER", false);
    // If set to true, it will display the account selection UI all the time. If false, it will prefer to only display the account selection UI if the user is signing into your application for the first time
    if (forceChooseAccount || mParams.method_id_ == 103) {
      // The clear is asynchronous and not awaited, so the request below is built and sent without
      // waiting for it to finish.
      googleLogout(mParams.seq_id_, /* notifyCallback */ false);
    }
    // Each request gets its own freshly generated nonce.
    GetSignInWithGoogleOption googleIdOption = createGoogleIdOption(clientId, forceChooseAccount, mParams.method_id_);

    // Create the Credential Manager request
    GetCredentialRequest request = new GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .setPreferIdentityDocUi(true)
            .setPreferImmediatelyAvailableCredentials(true)
            .build();

    final INTLBaseParams params = mParams;
    // Callbacks run inline on whatever thread Credential Manager delivers them on. They report
    // under the parameters captured when the request started, so a later login or autoLogin that
    // replaces mParams does not change which seq_id_ and method_id_ the result is reported under.
    credentialManager.getCredentialAsync(INTLSDK.getActivityCur(), request, null, task -> task.run(),
      new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
        @Override
        public void onResult(GetCredentialResponse result) {
          Credential credential = result.getCredential();

          if (credential instanceof CustomCredential) {
              CustomCredential customCredential = (CustomCredential) credential;

              if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(customCredential.getType())) {
                  // createFrom parses the credential's data bundle into the token, email and name
                  // fields that handleLoginSuccess reads.
                  GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(customCredential.getData());
                  handleLoginSuccess(googleIdTokenCredential, params.method_id_, params.seq_id_);
              }
          }
        }

        @Override
        public void onError(GetCredentialException e) {
          handleCredentialError(e, params.method_id_, params.seq_id_);
        }
      }
    );
  }

  @Override
  public void autoLogin(INTLBaseParams param,String accessToken) {
    INTLLog.i("[ "+ param.seq_id_ +" ] Google autoLogin in plugin");
    int resultCode = checkGooglePlayServicesAvailable(param.seq_id_);

    if (resultCode != ConnectionResult.SUCCESS) {
        handleGooglePlayServicesUnavailable(param, resultCode);
        return;
    }
    // Unlike login, mParams is assigned only after the availability check passes, so a failed
    // check leaves the previous request's params in place.
    mParams = param;
    signIn();
  }


  /**
   * Clears Credential Manager state. With notifyCallback false, no outcome is reported at all.
   * With true, observer 105 receives a method 107 result: code 0 on success, 3 when the clear
   * fails, and 9999 when Play services or the manager is missing.
   */
  public void googleLogout(String seqId, boolean notifyCallback) {
    INTLLog.i("[ " + seqId + " ] Google signOut started");

    int resultCode = checkGooglePlayServicesAvailable(seqId);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (notifyCallback) {
      INTLResult errorResult = new INTLResult(107, 9999, resultCode,
          "Google Play services not available: " + GoogleApiAvailability.getInstance().getErrorString(resultCode));

      IT.onPluginRetCallback(105, errorResult, seqId);
      }
      return;
    }

    if (credentialManager == null) {
      INTLLog.e("[ " + seqId + " ] credentialManager is not initialized");
      if (notifyCallback) {
        IT.onPluginRetCallback(105, new INTLResult(107, 9999, 9999, "credentialManager is not initialized"), seqId);
      }
      return;
    }
    // The executor runs the callbacks directly on whichever thread Credential Manager delivers
    // them.
    ClearCredentialStateRequest request = new ClearCredentialStateRequest();

    // Use the proper Credential Manager API to clear credential state
    credentialManager.clearCredentialStateAsync(request, null, task -> task.run(), new CredentialManagerCallback<Void, ClearCredentialException>() {
        @Override
        public void onResult(Void result) {
            INTLLog.i("[ " + seqId + " ] Credential state cleared successfully");
            if (notifyCallback) {
            INTLResult logoutResult = new INTLResult(107, 0);
                IT.onPluginRetCallback(105, logoutResult, seqId);
            }
        }

        @Override
        public void onError(ClearCredentialException error) {
            INTLLog.e("[ " + seqId + " ] Failed to clear credential state: " + error.getMessage());
            if (notifyCallback) {
            INTLResult errorResult = new INTLResult(107, 3, 3,
                "google sign out error : " + error.getMessage());
            IT.onPluginRetCallback(105, errorResult, seqId);
            }
        }
    });
  }

  public void googleLogout(String seqId) {
    // Notifies the callback by default
    googleLogout(seqId, /* notifyCallback */ true);
  }

  @Override
  public void logout(INTLBaseParams param) {
    INTLLog.i("[ " + param.seq_id_ + " ] Google logout started");

    // Check Google Play Services availability before attempting logout
    int resultCode = checkGooglePlayServicesAvailable(param.seq_id_);
    // Unavailability is reported here under the observer ID and the param's method ID, so
    // googleLogout's own unavailability branch, which reports to 105, is not what a caller of
    // logout sees.
    if (resultCode != ConnectionResult.SUCCESS) {
      handleGooglePlayServicesUnavailable(param, resultCode);
      return;
    }

    // Proceed with logout - the googleLogout method will handle the callback
    googleLogout(param.seq_id_);
    // Runs as soon as the asynchronous clear has started, without waiting for its result.
    IT.reportLog("GoogleAuthCredentialManager", param.seq_id_);
  }

  /**
   * An empty ID token is reported to the observer ID with code 13. Otherwise a plugin result with
   * code 0 and a JSON plugin_data_ is sent to 106, for example
   * {"code":"","id_token":"<token>","app_id":"<client
   * key>","email":"<email>","display_name":"<name>"}.
   */
  private void handleLoginSuccess(GoogleIdTokenCredential googleIdTokenCredential, int methodId, String seqId) {
      INTLLog.i("[ " + seqId + " ] in handleConnectSuccess");

      String idToken = googleIdTokenCredential.getIdToken();
      String email = googleIdTokenCredential.getId(); // The credential ID is the account email
      String displayName = googleIdTokenCredential.getDisplayName();
      String familyName = googleIdTokenCredential.getFamilyName();
      String givenName = googleIdTokenCredential.getGivenName();
      if(EmptyUtils.isEmpty(idToken)){
        INTLLog.i("[ " + seqId + " ] idToken is empty");
        IT.onPluginRetCallback(observerID, new INTLAuthResult(methodId,13,13,"idToken is empty, please check your GOOGLE_CLIENT_KEY_ANDROID config"),seqId);
        return;
      }
      final INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodId);
      pluginResult.channel_ = "Google";
      pluginResult.channelid_ = 6;
      pluginResult.ret_code_ = 0;
      pluginResult.ret_msg_ = IT.getRetMsg(0);

      //Generate plugin_data_ according to what game server needs
      JSONObject jsonObject = new JSONObject();
      try {
        String appId = INTLConfig.getConfig("GOOGLE_CLIENT_KEY_ANDROID", "");
        // code is always written as an empty string; the server gets the ID token, plus the
        // configured client key as app_id.
        jsonObject.put( "code","");
        jsonObject.put("id_token",idToken);
        jsonObject.put("app_id",appId);
        jsonObject.put("email",email);
        // display_name is added only when present; email is put unconditionally, and org.json
        // removes a key whose value is null.
        if(displayName != null) {
          jsonObject.put("display_name", displayName);
        }
        pluginResult.plugin_data_ = jsonObject.toString();
      } catch (JSONException e) {
          INTLLog.i(" json op error : " + e.getMessage() );
      }

      // Log user information from the Google ID Token
      INTLLog.i("[ " + seqId + " ] User info - email: " + email + ", displayName: " + displayName + ", familyName: " + familyName + ", givenName: " + givenName);

      INTLLog.i("[ " + seqId + " ] pluginResult : " + pluginResult);
      IT.onPluginRetCallback(106, pluginResult,seqId);
  }

  /**
   * Maps the exception to SDK codes. Cancellation gives result 2, error 12501 and "User
   * cancelled". NoCredentialException gives result 9999 and error 10. Anything else gives 9999 for
   * both codes with the exception message, or "Unknown error" when the message is null. For
   * example, a dismissed chooser reports (methodId, 2, 12501, "User cancelled").
   */
  private void handleCredentialError(GetCredentialException e, int methodId, String seqId) {
    // Handle different types of credential errors
    int baseResultCode = 9999;
    String baseErrorMsg = "Unknown error";
    int errorCode = 9999;

    if (e instanceof GetCredentialCancellationException) {
      baseResultCode = 2;
      baseErrorMsg = "User cancelled";
      errorCode = 12501; // google return status code
      INTLLog.i("[ " + seqId + " ] handleConnectFailed cancel, status code: " + errorCode);
    } else if (e instanceof NoCredentialException) {
      INTLLog.w("[ " + seqId + " ] No saved Google credentials available");
      errorCode = 10; // GoogleSignInStatusCodes.DEVELOPER_ERROR
      baseErrorMsg = "No saved credentials available";
    } else {
      // Other errors
      baseErrorMsg = e.getMessage() != null ? e.getMessage() : "Unknown error";
      INTLLog.i("[ " + seqId + " ] handleConnectFailed error, status code: " + errorCode);
    }

    // Report error to observer
    INTLAuthResult result = new INTLAuthResult(methodId, baseResultCode, errorCode,baseErrorMsg);

    IT.onPluginRetCallback(observerID, result, seqId);
  }

  /**
   * Sixteen random bytes encode to a 24-character Base64 string, padding included; NO_WRAP keeps
   * it on one line with no trailing newline.
   */
  private static final int NONCE_BYTE_SIZE = 16;

  // Create a secure random instance for nonce generation
  private static final SecureRandom secureRandom = new SecureRandom();

  /**
   * Only the server client ID and a fresh nonce are set on the option; the builder is given
   * nothing else.
   */
  private GetSignInWithGoogleOption createGoogleIdOption(String serverClientId, boolean forceChooseAccount, int methodId) {
    // Generate a random nonce encoded as Base64 without line wrapping
    byte[] nonceBytes = new byte[NONCE_BYTE_SIZE];
    secureRandom.nextBytes(nonceBytes);
    String nonce = Base64.encodeToString(nonceBytes, Base64.NO_WRAP);

    GetSignInWithGoogleOption.Builder builder = new GetSignInWithGoogleOption.Builder(serverClientId);
    builder.setNonce(nonce);

    return builder.build();
  }
}
