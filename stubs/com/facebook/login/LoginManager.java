package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK's login manager (an outside sign-in service). A login starts the
 * service's sign-in screen (ACTION_LOGIN) for a result; the result, handed to the registered
 * CallbackManager, carries the token (EXTRA_TOKEN, EXTRA_USER_ID, EXTRA_PERMISSIONS granted,
 * EXTRA_EXPIRES_IN seconds) or EXTRA_ERROR. A cancelled screen gives onCancel.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_ERROR = "error";
    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
                    callback.onError(new FacebookException(data == null ? "no result" : data.getStringExtra(EXTRA_ERROR)));
                } else {
                    ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                            data.getStringExtra(EXTRA_USER_ID),
                            granted == null ? new HashSet<String>() : new HashSet<String>(granted),
                            new Date(System.currentTimeMillis() + data.getLongExtra(EXTRA_EXPIRES_IN, 0) * 1000));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
                return true;
            }
        });
    }

    /**
     * Here the sign-in screen is whatever activity answers ACTION_LOGIN, and the permissions go
     * unchecked. The library opens its own login activity or browser tab, and it throws if a
     * permission is not a publish one.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * In this stub only the current token is cleared, while the library's logout also clears the
     * current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
