package androidx.credentials;

import android.os.Bundle;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a passkey sign-in's answer. */
public class PublicKeyCredential extends Credential {
    private final String authenticationResponseJson;

    public PublicKeyCredential(String authenticationResponseJson) {
        super("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", new Bundle());
        this.authenticationResponseJson = authenticationResponseJson;
    }

    public String getAuthenticationResponseJson() {
        return authenticationResponseJson;
    }
}
