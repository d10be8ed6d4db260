/*
 * Runs passkey creation and passkey sign-in through the AndroidX Credential Manager and reports
 * each outcome as an INTLPassKeyResult through IT.onPluginRetCallback, with 2505 for creation and
 * 2506 for sign-in. Shared static state (the CredentialManager, one CancellationSignal and one
 * single-thread executor per flow) is created on first construction and reused. createPassKey and
 * loginPassKey store their session and sequence ids, mark the pending event and start the async
 * request. The request callbacks and the destroyed-activity handler all go through the
 * synchronized finishEvent, so for each pending request only the first of them reports success,
 * failure or cancel.
 */
package com.fenvitix.core.passkey;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPublicKeyCredentialOption;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.CreateCredentialCancellationException;
import androidx.credentials.exceptions.CreateCredentialCustomException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialInterruptedException;
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException;
import androidx.credentials.exceptions.CreateCredentialUnknownException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialCustomException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException;

import com.google.android.gms.common.ConnectionResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.passkey.INTLPassKeyResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassKeyManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Compared by substring against the class string of each destroyed activity to detect that the
     * credential UI closed.
     */
    public final static String GoogleCredenticalClassName = "androidx.credentials.playservices.HiddenActivity";
    /**
     * This and the next message are searched for in DOM exception messages during creation; a
     * match sets third code 10088.
     */
    public final static String OneOfTheExcludedCredentialsExistOnTheLocalDevice = "One of the excluded credentials exists on the local device";
    public static final String RegisterAnAuthenticatorContainsAlreadyRegisteredRelyingParty = "The user attempted to register an authenticator that contains one of the credentials already registered with the relying party";
    /**
     * A DOM exception message containing this text is reported as a creation cancel instead of a
     * failure.
     */
    public static final String CancelledByUser = "Cancelled by user";
    private static final int NOT_EVENT = 0;
    private static final int CREATE_PASS_KEY = 1;
    private static final int LOGIN_PASS_KEY = 2;
    /**
     * Holds CREATE_PASS_KEY or LOGIN_PASS_KEY while a request is pending and NOT_EVENT otherwise;
     * volatile because executor threads and the main thread read it.
     */
    public static volatile int eventID;
    /**
     * True from the start of a request until finishEvent clears it together with eventID.
     */
    public static volatile boolean PassKeyManagerWorking;
    /**
     * Each flow's callbacks and its destroyed-activity check run on that flow's single thread, so
     * they never run at the same time and a queued result runs before a later check.
     */
    public static ExecutorService createPassKeyExecutors;
    public static ExecutorService loginPassKeyExecutors;
    public static CredentialManager credentialManager;
    /**
     * Created once and passed to every sign-in request; its cancel listener reports a sign-in
     * cancel.
     */
    public static CancellationSignal cancellationLoginPassKeySignal;
    /**
     * Created once and passed to every creation request; its cancel listener reports a creation
     * cancel.
     */
    public static CancellationSignal cancellationCreatePassKeySignal;

    /**
     * Set by each loginPassKey call; when non-empty every sign-in result carries method id 2408,
     * otherwise 2407.
     */
    public static String CredentialIdForDelete = "";
    /**
     * These ids are overwritten by each new request and read when its result is reported, so an
     * overlapping request of the same flow replaces the earlier one's ids.
     */
    public static String LoginSessionId = "";
    public static String CreateSessionId = "";
    public static String LoginSeqId = "";
    public static String CreateSeqId = "";

    /**
     * INTLSDK.getActivity() must return an activity here, since configPassKey dereferences it
     * without a check.
     */
    public PassKeyManager() {
        INTLLog.i("PassKeyManager initialize start");
        configPassKey();
    }

    /**
     * Each shared resource is created only while its field is null, but eventID and
     * PassKeyManagerWorking are reset on every call, and each call registers this instance for
     * lifecycle callbacks.
     */
    public void configPassKey() {
        if (credentialManager == null) {
            credentialManager = CredentialManager.Companion.create(INTLSDK.getActivity().getApplicationContext());
        }
        if (cancellationLoginPassKeySignal == null) {
            cancellationLoginPassKeySignal = new CancellationSignal();
            cancellationLoginPassKeySignal.setOnCancelListener(() -> {
                {
                    handleSignInCancel();
                }
            });
        }

        if (cancellationCreatePassKeySignal == null) {
            cancellationCreatePassKeySignal = new CancellationSignal();
            cancellationCreatePassKeySignal.setOnCancelListener(() -> {
                {
                    handleCreateCancel();
                }
            });
        }
        if (createPassKeyExecutors == null) {
            createPassKeyExecutors = Executors.newSingleThreadExecutor();
        }
        if (loginPassKeyExecutors == null) {
            loginPassKeyExecutors = Executors.newSingleThreadExecutor();
        }
        eventID = NOT_EVENT;
        PassKeyManagerWorking = false;
        Application application = INTLSDK.getActivity().getApplication();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * For example an exception of class X with message "m" gives "X_m"; a null message gives
     * "X_null".
     */
    private String formatThirdMsg(Exception e) {
        return e.getClass().getName() + "_" + e.getMessage();
    }

    /**
     * Synchronized so that a request callback and the destroyed-activity task cannot both claim
     * one event. Example: with a sign-in pending, finishEvent(CREATE_PASS_KEY) returns false and
     * changes nothing, while the first finishEvent(LOGIN_PASS_KEY) returns true and clears the
     * state, so a second call returns false.
     */
    private static synchronized boolean finishEvent(int event) {
        if (!PassKeyManagerWorking || eventID != event) {
            return false;
        }
        eventID = NOT_EVENT;
        PassKeyManagerWorking = false;
        return true;
    }

    /**
     * True only on API level 28 or higher with Play services reporting SUCCESS.
     */
    public boolean isPassKeyAvailable() {
        boolean isSystemVersionSupports = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
        boolean isGooglePlayServicesAvailable = (checkGooglePlayServicesAvailable() == ConnectionResult.SUCCESS);
        INTLLog.i("[PassKey] isSystemVersionSupports=" + isSystemVersionSupports + ", isGooglePlayServicesAvailable=" + isGooglePlayServicesAvailable);
        if (!isSystemVersionSupports || !isGooglePlayServicesAvailable) {
            return false;
        }
        return true;
    }

    /**
     * Without a current activity the check is skipped and SERVICE_INVALID is returned, so
     * isPassKeyAvailable reports false.
     */
    private int checkGooglePlayServicesAvailable() {
        int result = com.google.android.gms.common.ConnectionResult.SUCCESS;
        if (INTLSDK.getActivity() != null) {
            com.google.android.gms.common.GoogleApiAvailability apiAvailability =
                    com.google.android.gms.common.GoogleApiAvailability.getInstance();
            result = apiAvailability.isGooglePlayServicesAvailable(INTLSDK.getActivity().getApplicationContext());
        } else {
            INTLLog.i("Google Play Services check skipped: Activity is null");
            result = com.google.android.gms.common.ConnectionResult.SERVICE_INVALID;
        }
        if (result != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            INTLLog.i("Google Play Services not available: " + result);
        }
        return result;
    }

    /**
     * credential_id must be non-null because its length is read; login_rsp is the JSON request
     * options handed to GetPublicKeyCredentialOption.
     */
    public void loginPassKey(String login_rsp, String session_id, String credential_id, String seq_id) {
        INTLLog.i("[PassKey] loginPassKey login_rsp = " + login_rsp + ", session_id = " + session_id + ", credential_id = " + credential_id + ", seq_id = " + seq_id);
        LoginSeqId = seq_id;
        CredentialIdForDelete = credential_id;
        LoginSessionId = session_id;

        // With an id such as "abc", login_rsp gains allowCredentials holding one public-key entry
        // with id "abc" and transports internal and hybrid, replacing any allowCredentials it had;
        // if login_rsp does not parse as JSON, it is passed on unchanged.
        if (credential_id.length() > 0) {
            try {
                JSONObject loginRspWithId = new JSONObject(login_rsp);

                JSONObject credential = new JSONObject();
                credential.put("id", credential_id);
                credential.put("type", "public-key");

                JSONArray transports = new JSONArray();
                transports.put("internal");
                transports.put("hybrid");
                credential.put("transports", transports);

                JSONArray allowCredentials = new JSONArray();
                allowCredentials.put(credential);
                loginRspWithId.put("allowCredentials", allowCredentials);
                login_rsp = loginRspWithId.toString();
                INTLLog.i("[PassKey] loginPassKey after add credential_id login_rsp = " + login_rsp + ", session_id = " + session_id + ", credential_id = " + credential_id);

            } catch (JSONException e) {
                e.printStackTrace();
                INTLLog.w("[PassKey] credential_id add into login_rsp fail message = " + e.getMessage());
            }
        }

        GetPublicKeyCredentialOption option = new GetPublicKeyCredentialOption(login_rsp);
        GetCredentialRequest getCredRequest = new GetCredentialRequest.Builder().addCredentialOption(option).setPreferImmediatelyAvailableCredentials(true).build();

        // The pending state must be set before the async call, or finishEvent would reject a
        // callback that arrives early.
        eventID = LOGIN_PASS_KEY;
        PassKeyManagerWorking = true;
        // The callbacks run on loginPassKeyExecutors and report only when finishEvent still finds
        // this sign-in pending.
        credentialManager.getCredentialAsync(INTLSDK.getActivity(), getCredRequest, cancellationLoginPassKeySignal, loginPassKeyExecutors, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override
            public void onResult(GetCredentialResponse result) {
                if (finishEvent(LOGIN_PASS_KEY)) {
                    handleSignInSuccess(result);
                }
            }

            @Override
            public void onError(GetCredentialException e) {
                if (finishEvent(LOGIN_PASS_KEY)) {
                    handleSignInFailure(e);
                }
            }
        });
    }

    /**
     * Reports ret code 3 with third code 10089 unless the type maps elsewhere: provider
     * configuration and unsupported give 10087, NoCredentialException gives 10090, and
     * interrupted, unknown and custom keep 10089.
     */
    public void handleSignInFailure(GetCredentialException e) {
        INTLLog.i("[PassKey] handleSignInFailure Unexpected exception type " + e.getClass().getName() + ", message = " + e.getMessage());
        INTLPassKeyResult login_pass_key_result = new INTLPassKeyResult();
        login_pass_key_result.method_id_ = CredentialIdForDelete.length() > 0 ? 2408 : 2407;
        login_pass_key_result.ret_code_ = 3;
        login_pass_key_result.third_msg_ = formatThirdMsg(e);
        login_pass_key_result.third_code_ = 10089;

        // The result built above is dropped here, and a cancel with ret code 2 and no third
        // message is reported instead.
        if (e instanceof GetCredentialCancellationException) {
            handleSignInCancel();
            return;
        } else if (e instanceof GetCredentialInterruptedException) {
        } else if (e instanceof GetCredentialProviderConfigurationException || e instanceof GetCredentialUnsupportedException) {
            login_pass_key_result.third_code_ = 10087;
        } else if (e instanceof GetCredentialUnknownException) {
        } else if (e instanceof GetCredentialCustomException) {
        } else if (e instanceof NoCredentialException) {
            login_pass_key_result.third_code_ = 10090;
        }
        IT.onPluginRetCallback(2506, login_pass_key_result, LoginSeqId);
    }

    /**
     * Reached from a cancellation exception, from the sign-in CancellationSignal listener and from
     * the destroyed-activity task; the result carries no response JSON or session id.
     */
    public void handleSignInCancel() {
        INTLLog.i("[PassKey] handleSignInCancel");
        INTLPassKeyResult login_pass_key_result = new INTLPassKeyResult();
        login_pass_key_result.method_id_ = CredentialIdForDelete.length() > 0 ? 2408 : 2407;
        login_pass_key_result.ret_code_ = 2;
        login_pass_key_result.third_code_ = 10089;
        IT.onPluginRetCallback(2506, login_pass_key_result, LoginSeqId);
    }

    /**
     * A credential other than PublicKeyCredential is reported as a failure through a new
     * GetCredentialUnknownException, which gives ret code 3 and third code 10089.
     */
    public void handleSignInSuccess(GetCredentialResponse result) {
        INTLLog.i("[PassKey] handleSignInSuccess");
        Credential credential = result.getCredential();
        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            INTLLog.i("[PassKey] loginPassKey PublicKeyCredential responseJson = " + responseJson);
            INTLPassKeyResult login_pass_key_result = new INTLPassKeyResult();
            login_pass_key_result.method_id_ = CredentialIdForDelete.length() > 0 ? 2408 : 2407;
            login_pass_key_result.ret_code_ = 0;
            login_pass_key_result.third_code_ = 0;
            login_pass_key_result.response_json_ = responseJson;
            login_pass_key_result.session_id_ = LoginSessionId;
            IT.onPluginRetCallback(2506, login_pass_key_result, LoginSeqId);
        } else {
            handleSignInFailure(new GetCredentialUnknownException());
        }
    }

    /**
     * Reached from creation failures, the creation CancellationSignal listener and the
     * destroyed-activity task, always with method id 2406 and ret code 2.
     */
    public void handleCreateCancel() {
        INTLLog.i("[PassKey] handleCreateCancel");
        INTLPassKeyResult create_pass_key_result = new INTLPassKeyResult();
        create_pass_key_result.method_id_ = 2406;
        create_pass_key_result.ret_code_ = 2;
        create_pass_key_result.third_code_ = 10089;
        IT.onPluginRetCallback(2505, create_pass_key_result, CreateSeqId);
    }

    /**
     * A response other than CreatePublicKeyCredentialResponse is reported through
     * handleCreateFailure with a new CreateCredentialUnknownException, giving ret code 3 and third
     * code 10089.
     */
    public void handleCreateSuccess(CreateCredentialResponse result) {
        INTLLog.i("[PassKey] handleCreateSuccess");

        if (result instanceof CreatePublicKeyCredentialResponse) {
            String responseJson = ((CreatePublicKeyCredentialResponse) result).getRegistrationResponseJson();
            INTLLog.i("[PassKey] createPassKey CreatePublicKeyCredentialResponse responseJson = " + responseJson);
            INTLPassKeyResult create_pass_key_result = new INTLPassKeyResult();
            create_pass_key_result.method_id_ = 2406;
            create_pass_key_result.ret_code_ = 0;
            create_pass_key_result.third_code_ = 0;
            create_pass_key_result.response_json_ = responseJson;
            create_pass_key_result.session_id_ = CreateSessionId;
            IT.onPluginRetCallback(2505, create_pass_key_result, CreateSeqId);
        } else {
            handleCreateFailure(new CreateCredentialUnknownException());
        }
    }

    /**
     * Starts from ret code 3 and third code 10089, changes the third code by exception type, and
     * for cancellations returns after reporting a cancel instead.
     */
    public void handleCreateFailure(CreateCredentialException e) {
        INTLLog.i("[PassKey] handleCreateFail Unexpected exception type " + e.getClass().getName() + ", message = " + e.getMessage());
        INTLPassKeyResult create_pass_key_result = new INTLPassKeyResult();
        create_pass_key_result.method_id_ = 2406;
        create_pass_key_result.ret_code_ = 3;
        create_pass_key_result.third_msg_ = formatThirdMsg(e);
        create_pass_key_result.third_code_ = 10089;

        // A DOM message containing both an already-registered text and the cancel text is reported
        // as a cancel, because the cancel check returns before the failure callback.
        if (e instanceof CreatePublicKeyCredentialDomException) {
            String error_message = e.getMessage();
            if (error_message != null && (error_message.contains(OneOfTheExcludedCredentialsExistOnTheLocalDevice) || error_message.contains(RegisterAnAuthenticatorContainsAlreadyRegisteredRelyingParty))) {
                create_pass_key_result.third_code_ = 10088;
            }
            if (error_message != null && error_message.contains(CancelledByUser)) {
                handleCreateCancel();
                return;
            }
        } else if (e instanceof CreateCredentialCancellationException) {
            handleCreateCancel();
            return;
        } else if (e instanceof CreateCredentialInterruptedException) {
        } else if (e instanceof CreateCredentialProviderConfigurationException || e instanceof CreateCredentialUnsupportedException) {
            // Provider configuration and unsupported errors share third code 10087; interrupted,
            // unknown and custom errors keep 10089.
            create_pass_key_result.third_code_ = 10087;
        } else if (e instanceof CreateCredentialUnknownException) {
        } else if (e instanceof CreateCredentialCustomException) {
        }
        IT.onPluginRetCallback(2505, create_pass_key_result, CreateSeqId);
    }

    /**
     * register_rsp is handed unchanged to CreatePublicKeyCredentialRequest; the ids must be stored
     * before the request starts because the result handlers read them.
     */
    public void createPassKey(String register_rsp, String session_id, String seq_id) {
        INTLLog.i("[PassKey] createPassKey reg_rsp = " + register_rsp + ", session_id = " + session_id + ", seq_id = " + seq_id);
        CreateSeqId = seq_id;
        CreateSessionId = session_id;

        CreatePublicKeyCredentialRequest request = new CreatePublicKeyCredentialRequest(register_rsp);
        // Set before the async call so finishEvent accepts the creation callback even if it
        // arrives early.
        eventID = CREATE_PASS_KEY;
        PassKeyManagerWorking = true;
        credentialManager.createCredentialAsync(INTLSDK.getActivity(), request, cancellationCreatePassKeySignal, createPassKeyExecutors, new CredentialManagerCallback<androidx.credentials.CreateCredentialResponse, CreateCredentialException>() {
            @Override
            public void onResult(CreateCredentialResponse result) {
                if (finishEvent(CREATE_PASS_KEY)) {
                    handleCreateSuccess(result);
                }
            }

            @Override
            public void onError(CreateCredentialException e) {
                if (finishEvent(CREATE_PASS_KEY)) {
                    handleCreateFailure(e);
                }
            }
        });
    }

    /**
     * The lifecycle callbacks other than onActivityDestroyed only log the activity class.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        INTLLog.i("PassKeyManager onActivityCreated activity = " + activity.getClass().toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        INTLLog.i("PassKeyManager onActivityStarted activity = " + activity.getClass().toString());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        INTLLog.i("PassKeyManager onActivityResumed activity = " + activity.getClass().toString());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        INTLLog.i("PassKeyManager onActivityPaused activity = " + activity.getClass().toString());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        INTLLog.i("PassKeyManager onActivityStopped activity = " + activity.getClass().toString());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        INTLLog.i("PassKeyManager onActivitySaveInstanceState activity = " + activity.getClass().toString());
    }

    /**
     * Class.toString gives "class " plus the full class name, so the substring check matches the
     * credential UI activity.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        INTLLog.i("PassKeyManager onActivityDestroyed activity = " + activity.getClass().toString());
        // The credential UI activity closing while a request is pending is treated as a user cancel
        if (PassKeyManagerWorking && activity.getClass().toString().contains(GoogleCredenticalClassName)) {
            INTLLog.i("PassKeyManager onActivityDestroyed come here");
            // eventID picks which cancel to report. The check runs on that event's executor after
            // any queued result, and reports only if the event is still pending, then clears it.
            final int pendingEventID = eventID;
            ExecutorService executor = pendingEventID == CREATE_PASS_KEY ? createPassKeyExecutors : loginPassKeyExecutors;
            executor.execute(() -> {
                if (!finishEvent(pendingEventID)) {
                    return;
                }
                // Example: sign-in pending and the credential UI destroyed; the task runs on
                // loginPassKeyExecutors, and if onResult already claimed the event, finishEvent
                // returns false and no cancel is sent.
                if (pendingEventID == CREATE_PASS_KEY) {
                    handleCreateCancel();
                } else if (pendingEventID == LOGIN_PASS_KEY) {
                    handleSignInCancel();
                }
            });
        }
    }
}
