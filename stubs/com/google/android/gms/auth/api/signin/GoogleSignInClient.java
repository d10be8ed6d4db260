package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's client: an account carries only the tokens the options asked for.
 */
public class GoogleSignInClient {
    public final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    static GoogleSignInAccount grant(GoogleSignInAccount account, GoogleSignInOptions options) {
        return new GoogleSignInAccount(account.getEmail(), account.getDisplayName(),
                options != null && options.idTokenClientId != null ? account.getIdToken() : null,
                options != null && options.serverAuthClientId != null ? account.getServerAuthCode() : null);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.signedIn == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(grant(GoogleSignIn.signedIn, options));
    }

    public Intent getSignInIntent() {
        GoogleSignIn.requested = options;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        // This only signs out; Play services also withdraws the access the user granted to the
        // app.
        return signOut();
    }
}
