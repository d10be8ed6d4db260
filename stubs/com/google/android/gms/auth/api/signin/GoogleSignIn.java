package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In (a sign-in service). The account that the sign-in screen hands
 * back is the one a test set in {@link #pickedAccount} (null: the user cancelled); it stays
 * signed in until a sign-out.
 */
public final class GoogleSignIn {
    public static GoogleSignInAccount pickedAccount;
    static GoogleSignInAccount signedIn;
    static GoogleSignInOptions requested;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /** The result of the sign-in screen started with {@link GoogleSignInClient#getSignInIntent}. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || pickedAccount == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        signedIn = GoogleSignInClient.grant(pickedAccount, requested);
        return Tasks.forResult(signedIn);
    }
}
