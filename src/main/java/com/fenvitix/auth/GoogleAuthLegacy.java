/*
 * Runs Google Sign-In for the auth plugin. The constructor builds a GoogleSignInClient from
 * config. login and autoLogin check that Google Play services is on the device and that the
 * client's API is available, then call signIn. signIn branches on params.method_id_: some ids
 * answer at once or go to logout, and the rest try a silent sign-in that falls back to the
 * interactive sign-in activity, whose result comes back through a handler put in
 * GoogleLifeCycleObserver's queue. The mParams field is shared by these asynchronous steps, so
 * each result is built from the request that set it last. Results leave through
 * IT.onPluginRetCallback: 106 for success payloads, observerID for login errors and 105 for
 * logout.
 */
package com.fenvitix.auth;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenvitix.GoogleLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthLegacy extends BaseGoogleAuth {
    /**
     * Holds the simple class name, "GoogleAuthLegacy", which logout passes to IT.reportLog as the
     * report type.
     */
    private final String INTL_GOOGLE_LOGIN_REPORT_TYPE = GoogleAuthLegacy.class.getSimpleName();

    /**
     * The two literals are joined into one string, which the constructor passes to IT.reportPlugin
     * as the services version argument.
     */
    public static final String GOOGLE_PLAY_SERVICES_VERSION = "auth:16.0.1"
            + "games:16.0.0";

    /**
     * INTL google plugin name.
     */
    public static final String INTL_GOOGLE_PLUGIN = "INTLGoogle";

    /**
     * google play service package name
     */
    public static final String GOOGLE_PACKAGE_NAME = "com.google.android.gms";

    /**
     * configs
     */
    private static final String GOOGLE_LOGOUT_NEED_CONNECT = "GOOGLE_LOGOUT_NEED_CONNECT";

    /**
     * Config key. When it is true, the client requests a server auth code instead of an ID token,
     * and handleSignInSuccess checks the auth code instead of the ID token.
     */
    private static final String GOOGLE_USE_OAUTH2_ANDROID = "GOOGLE_USE_OAUTH2_ANDROID";

    /**
     * Config key read in handleSilentSignFailed. When it is true, GoogleKeepAliveService runs
     * while the interactive sign-in activity is open.
     */
    private static final String GOOGLE_FOREGROUND_SERVICE_ENABLED = "GOOGLE_LOGIN_FOREGROUND_SERVICE_ENABLED";

    /**
     * Built once in the constructor. It stays null when there is no current activity or the build
     * throws, so the constructor must succeed before login, autoLogin, googleLogout or logout are
     * used.
     */
    private GoogleSignInClient mGoogleAuthApiClient;

    /**
     * Passed to startActivityForResult and matched in the queued onActivityResult handler, which
     * ignores every other request code.
     */
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 9001;

    /**
     * Observer id for error results from the login and sign-in paths; successful sign-ins go to
     * 106 instead.
     */
    int observerID = 101;

    /**
     * Params of the latest request. login, autoLogin and signIn overwrite it, and the asynchronous
     * callbacks read method_id_ and seq_id_ from it when they run, not when the request started.
     */
    private INTLBaseParams mParams = new INTLBaseParams();

    /**
     * Set from GOOGLE_USE_OAUTH2_ANDROID in the constructor. It stays false if the constructor
     * finds no current activity or throws before reading it.
     */
    private boolean useAuth2 = false;

    /**
     * Needs INTLSDK to have a current activity; otherwise it only logs. The IT.reportPlugin call
     * at the end runs in every case.
     */
    public GoogleAuthLegacy(String seq_id) {

        INTLLog.i("[ " + seq_id + " ] google Login init start");

        if (INTLSDK.getActivityCur() != null) {
            try {
                GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestId()
                        .requestProfile()
                        .requestEmail();

                // With an empty key, neither an ID token nor a server auth code is requested, so
                // handleSignInSuccess later reports code 13 because the value is missing.
                String mGoogleClientKey = INTLConfig.getConfig("GOOGLE_CLIENT_KEY_ANDROID", "");
                useAuth2 = INTLConfig.getConfig(GOOGLE_USE_OAUTH2_ANDROID, false);
                if (EmptyUtils.isEmpty(mGoogleClientKey)) {
                    INTLLog.i("[ " + seq_id + " ] config : GOOGLE_CLIENT_KEY_ANDROID is empty");
                } else {
                    if (useAuth2) {
                        // The second argument, true, is forceCodeForRefreshToken: the code
                        // returned can be exchanged for a refresh token as well as an access
                        // token.
                        gsoBuilder.requestServerAuthCode(mGoogleClientKey, true);
                    } else {
                        gsoBuilder.requestIdToken(mGoogleClientKey);
                    }
                }
                GoogleSignInOptions gso = gsoBuilder.build();
                // Uses the application context, so the client does not keep a reference to the
                // activity.
                this.mGoogleAuthApiClient = GoogleSignIn.getClient(INTLSDK.getActivityCur().getApplicationContext(), gso);
            } catch (Exception e) {
                INTLLog.i("[ " + seq_id + " ] gms build api failed : " + e.getMessage());
            }

        } else {
            INTLLog.i("[ " + seq_id + " ] must execute INTLSDK.initialize() first !!!");
        }
        IT.reportPlugin(INTL_GOOGLE_PLUGIN, "1.31.01.698", "Google", GOOGLE_PLAY_SERVICES_VERSION, seq_id);

    }


    /**
     * There are two gates before signIn. A device-level Play services check reports 9999 with the
     * ConnectionResult code and its error string. The client API check reports 9999 with third
     * code 0 and the exception message. Both go to observerID.
     */
    @Override
    public void login(final INTLBaseParams params, final String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] Google login is start");

        int rett = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(INTLSDK.getActivityCur().getApplicationContext());
        if (rett != ConnectionResult.SUCCESS) {
            INTLLog.i("[ " + params.seq_id_ + " ] GoogleApiAvailability : " + rett);
            INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 9999);
            authResult.third_code_ = rett;
            authResult.third_msg_ = GoogleApiAvailability.getInstance().getErrorString(rett);
            IT.onPluginRetCallback(observerID, authResult, params.seq_id_);
            return;
        }

        GoogleApiAvailability.getInstance().checkApiAvailability(mGoogleAuthApiClient).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                INTLLog.d("GoogleApiAvailability.checkApiAvailability onSuccess");
                // mParams is replaced only after the check passes, so a failed check leaves the
                // previous request's params in place.
                mParams = params;
                INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_
                        + ", login with permissions : " + permissions + ", extra : " + params.extra_json_);
                signIn(mParams, permissions);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                INTLLog.d("GoogleApiAvailability.checkApiAvailability onFailure: " + e.getMessage());
                INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 9999);
                authResult.third_code_ = 0;
                authResult.third_msg_ = e.getMessage();
                IT.onPluginRetCallback(observerID, authResult, params.seq_id_);
            }
        });
    }
    /**
     * google sign in method.
     *
     */
    protected void signIn(final INTLBaseParams params,final String permissions) {
        mParams = params;
        INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected，start silentSignIn login... ");

        // Method ids 101 and 163 skip Google entirely. They reuse channel_info_ from
        // INTLAuth.getAuthResult() as plugin_data_, with channel "Google" and channel id 6, and
        // send it to observer 106.
        if (mParams.method_id_ == 101 || mParams.method_id_ == 163) {

            INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected，mActionFlag is autoLogin");

            INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(mParams.method_id_);

            INTLAuthResult authResult = INTLAuth.getAuthResult();
            pluginResult.channel_ = "Google";
            pluginResult.channelid_ = 6;
            pluginResult.plugin_data_ = authResult.channel_info_;
            IT.onPluginRetCallback(106, pluginResult, mParams.seq_id_);
            return;
        }

        // Id 107 goes to googleLogout, which repeats the availability checks and reports to 105.
        if (mParams.method_id_ == 107) {
            INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected，mActionFlag is logout");
            googleLogout(mParams.seq_id_);
            return;
        }

        if (mParams.method_id_ == 103) {
            mGoogleAuthApiClient.signOut();
        }


        // When this config is true, or the id is 103, signOut is called before silentSignIn. The
        // cached account then should not satisfy the silent attempt, which leads to
        // handleSilentSignFailed and the account picker.
        final boolean everyTimeSwitchAccount = INTLConfig.getConfig("GOOGLE_EVERY_LOGIN_CHOICE_USER", false);

        if (everyTimeSwitchAccount || mParams.method_id_ == 103) {
            mGoogleAuthApiClient.signOut();
        }

        // getResult throws ApiException when silent sign-in fails. Every such failure, whatever
        // its status code, falls back to the interactive sign-in activity.
        mGoogleAuthApiClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    handleSignInSuccess(account, mParams.seq_id_);
                } catch (ApiException e) {
                    handleSilentSignFailed(mParams.seq_id_);
                }
            }
        });
    }

    /**
     * Same two gates and error codes as login, but the availability check takes its context from
     * INTLSDK.getActivity() rather than getActivityCur().
     */
    @Override
    public void autoLogin(final INTLBaseParams params, final String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] Google autoLogin in plugin");

        int rett = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(INTLSDK.getActivity().getApplicationContext());
        if (rett != ConnectionResult.SUCCESS) {
            INTLLog.i("[ " + params.seq_id_+ " ] GoogleApiAvailability : " + rett);
            INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 9999);
            authResult.third_code_ = rett;
            authResult.third_msg_ = GoogleApiAvailability.getInstance().getErrorString(rett);
            IT.onPluginRetCallback(observerID, authResult, params.seq_id_);
            return;
        }

        GoogleApiAvailability.getInstance().checkApiAvailability(mGoogleAuthApiClient).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mParams = params;
                signIn(mParams, permissions);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 9999);
                authResult.third_code_ = 0;
                authResult.third_msg_ = e.getMessage();
                IT.onPluginRetCallback(observerID, authResult, params.seq_id_);
            }
        });

    }

    /**
     * Every path ends with INTLResult(107, 0) sent to observer 105. That covers Play services
     * missing, the API check failing, and the signOut task finishing, whether or not it succeeded;
     * success is only logged.
     */
    public void googleLogout(final String seq_id) {
        INTLLog.i("[ " + seq_id + " ] google signOut");
        int rett = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(INTLSDK.getActivity().getApplicationContext());
        if (rett == ConnectionResult.SUCCESS) {

            GoogleApiAvailability.getInstance().checkApiAvailability(mGoogleAuthApiClient).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                    mGoogleAuthApiClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            INTLLog.i("[ " + seq_id + " ] sign out result : " + task.isSuccessful());

                            INTLLog.i("[ " + seq_id + " ] logout success");
                            IT.onPluginRetCallback(105, new INTLResult(107, 0), seq_id);
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    INTLLog.i("[ " + seq_id + " ] logout checkApiAvailability onFailure: " + e.getMessage());
                    IT.onPluginRetCallback(105, new INTLResult(107, 0), seq_id);
                }
            });
        } else {
            INTLLog.i("[ " + seq_id + " ] GoogleApiAvailability : " + rett);
            IT.onPluginRetCallback(105, new INTLResult(107, 0), seq_id);
        }
    }

    /**
     * With no last signed-in account, success is reported at once without touching the client.
     * When IT.isDebug() is true, revokeAccess is also started, without waiting for it, before
     * googleLogout. Any exception is reported as INTLResult(107, 3, 3, message). reportLog runs
     * after every path.
     */
    @Override
    public void logout(INTLBaseParams params) {

        try {

            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(INTLSDK.getActivityCur().getApplicationContext());
            if (account != null) {
                INTLLog.i("[  " + params.seq_id_ + " ] isConnected when logout");
                if (IT.isDebug()) {
                    INTLLog.i("[ " + params.seq_id_ + " ] you are in DEBUG mode, revoke google access !");
                    mGoogleAuthApiClient.revokeAccess();
                }
                googleLogout(params.seq_id_);

            } else {
                INTLLog.i("[  " + params.seq_id_ + " ] don not connected when logout");

                INTLLog.i("[ " + params.seq_id_ + " ] logout success directly");
                IT.onPluginRetCallback(105, new INTLResult(107, 0), params.seq_id_);

            }

        } catch (Exception e) {
            INTLLog.i("[ " + params.seq_id_ + " ] google sign out error : " + e.getMessage());
            IT.onPluginRetCallback(105, new INTLResult(107, 3, 3, "google sign out error : " + e.getMessage()), params.seq_id_);
        }
        IT.reportLog(INTL_GOOGLE_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    /**
     * Gets its result in three steps. A null account gives code 3 with third code -1. A missing
     * value for the configured mode (server auth code with useAuth2, ID token otherwise) gives 13
     * with third code 13. Otherwise the payload is built and sent to observer 106.
     */
    private void handleSignInSuccess(GoogleSignInAccount signInAccount, String seq_id) {
        INTLLog.i("[ " + seq_id + " ] in handleConnectSuccess");

        if (signInAccount == null) {
            INTLLog.i("[ " + seq_id + " ] GoogleSignInAccount is null");
            IT.onPluginRetCallback(observerID, new INTLAuthResult(mParams.method_id_, 3, -1, "GoogleSignInAccount is null"), seq_id);
            return;
        }
        

        if (useAuth2) {
            if (EmptyUtils.isEmpty(signInAccount.getServerAuthCode())) {
                INTLLog.i("[ " + seq_id + " ] server auth code is empty, please check your GOOGLE_CLIENT_KEY_ANDROID config");
                IT.onPluginRetCallback(observerID, new INTLAuthResult(mParams.method_id_, 13, 13, "server auth code is empty, please check your GOOGLE_CLIENT_KEY_ANDROID config"), seq_id);
                return;
            }
        } else {
            if (EmptyUtils.isEmpty(signInAccount.getIdToken())) {
                INTLLog.i("[ " + seq_id + " ] idToken is empty, please check your GOOGLE_CLIENT_KEY_ANDROIDand GOOGLE_USE_OAUTH2_ANDROID config");
                IT.onPluginRetCallback(observerID, new INTLAuthResult(mParams.method_id_, 13, 13, "idToken is empty, please check your GOOGLE_CLIENT_KEY_ANDROIDand GOOGLE_USE_OAUTH2_ANDROID config"), seq_id);
                return;
            }
        }

        // The method id comes from mParams, the latest request, not from the call that started
        // this sign-in.
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(mParams.method_id_);
        pluginResult.channel_ = "Google";
        pluginResult.channelid_ = 6;
        pluginResult.ret_code_ = 0;
        pluginResult.ret_msg_ = IT.getRetMsg(pluginResult.ret_code_);

        JSONObject jo = new JSONObject();

        // JSONObject.put with a null value drops the key, so a token that was not requested is
        // left out rather than written as null. If put throws, plugin_data_ stays unset and
        // success is still reported.
        try {
            String mGoogleClientKey = INTLConfig.getConfig("GOOGLE_CLIENT_KEY_ANDROID", "");

            jo.put("code", signInAccount.getServerAuthCode());

            jo.put("id_token", signInAccount.getIdToken());

            jo.put("app_id", mGoogleClientKey);

            pluginResult.plugin_data_ = jo.toString();
        } catch (JSONException e) {
            INTLLog.i(" json op error : " + e.getMessage());
        }

        INTLLog.i("[ " + seq_id + " ] display name : " + signInAccount.getDisplayName() + ", email : " + signInAccount.getEmail());
        // plugin_data_ carries the auth code and id token, so it is kept out of the log
        INTLLog.i("[ " + seq_id + " ] pluginResult : ret_code " + pluginResult.ret_code_ + ", channel " + pluginResult.channel_);
        IT.onPluginRetCallback(106, pluginResult, seq_id);
    }

    /**
     * Counts as a cancel when the task is cancelled or the status is SIGN_IN_CANCELLED; that is
     * reported as code 2 with message "Cancelled". Every other failure is reported as 9999 with
     * the ApiException message. Both carry the status code as third code.
     */
    private void handleSignInFailed(Task<GoogleSignInAccount> task, ApiException error, String seq_id) {
        boolean cancelled = task.isCanceled() || error.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED;
        if (!cancelled) {
            INTLLog.i("[ " + seq_id + " ] handleConnectFailed error, status code : " + error.getStatusCode() + ", status message : " + error.getMessage());
            IT.onPluginRetCallback(observerID, new INTLAuthResult(mParams.method_id_, 9999, error.getStatusCode(), error.getMessage()), seq_id);
        } else {
            INTLLog.i("[ " + seq_id + " ] handleConnectFailed cancel, status code : " + error.getStatusCode() + ", status message : " + error.getMessage());
            IT.onPluginRetCallback(observerID, new INTLAuthResult(mParams.method_id_, 2, error.getStatusCode(), "Cancelled"), seq_id);
        }
    }

    /**
     * Falls back to the interactive account chooser. The result handler goes into
     * GoogleLifeCycleObserver's queue under key 1 before the activity starts, because that handler
     * is the only way the activity result reaches this class.
     */
    private void handleSilentSignFailed(final String seqID) {
        INTLLog.i("[ " + seqID + " ] in handleSilentSignFailed");

        final boolean isNeedForegroundService = INTLConfig.getConfig(GOOGLE_FOREGROUND_SERVICE_ENABLED, false);

        GoogleLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + seqID + "] onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
                if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
                    if (isNeedForegroundService) {
                        // The keep-alive service is stopped before the result is handled, which
                        // pairs with the start just before the intent is launched.
                        GoogleKeepAliveService.stop(INTLSDK.getActivity());
                    }
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                        handleSignInSuccess(signInAccount, seqID);
                    } catch (ApiException e) {
                        handleSignInFailed(task, e, seqID);
                    }
                    // The handler is removed only after a matching request code, so results with
                    // other codes leave it registered for the sign-in result.
                    GoogleLifeCycleObserver.mActivityMessageQueue.delete(1);
                }

            }
        });

        if (isNeedForegroundService) {
            GoogleKeepAliveService.start(INTLSDK.getActivity());
        }

        // The intent is launched from getActivityCur(), while the keep-alive service is started
        // and stopped with getActivity().
        Intent signInIntent = mGoogleAuthApiClient.getSignInIntent();
        INTLSDK.getActivityCur().startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
    }
}
