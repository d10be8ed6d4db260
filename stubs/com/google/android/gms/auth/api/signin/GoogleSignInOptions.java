package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's options: which tokens a sign-in asks for.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null);

    final String idTokenClientId;
    final String serverAuthClientId;

    GoogleSignInOptions(String idTokenClientId, String serverAuthClientId) {
        this.idTokenClientId = idTokenClientId;
        this.serverAuthClientId = serverAuthClientId;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverAuthClientId;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            serverAuthClientId = options.serverAuthClientId;
        }

        /**
         * Here requestId, requestProfile and requestEmail change nothing, while Play services adds
         * their scopes to the options.
         */
        public Builder requestId() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            // forceCodeForRefreshToken is ignored here.
            serverAuthClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverAuthClientId);
        }
    }
}
