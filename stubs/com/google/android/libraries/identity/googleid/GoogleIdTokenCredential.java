package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

/**
 * Stand-in for Google ID's token credential (a sign-in service's answer); its fields travel in
 * the credential's data bundle.
 */
public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    public GoogleIdTokenCredential(String id, String idToken, String displayName, String familyName, String givenName) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, bundle(id, idToken, displayName, familyName, givenName));
    }

    private static Bundle bundle(String id, String idToken, String displayName, String familyName, String givenName) {
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putString("id_token", idToken);
        data.putString("display_name", displayName);
        data.putString("family_name", familyName);
        data.putString("given_name", givenName);
        return data;
    }

    /**
     * Missing keys just become null fields here, while the Google ID library throws a parsing
     * exception when the bundle lacks required fields.
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data.getString("id"), data.getString("id_token"),
                data.getString("display_name"), data.getString("family_name"), data.getString("given_name"));
    }

    public String getId() {
        return getData().getString("id");
    }

    public String getIdToken() {
        return getData().getString("id_token");
    }

    public String getDisplayName() {
        return getData().getString("display_name");
    }

    public String getFamilyName() {
        return getData().getString("family_name");
    }

    public String getGivenName() {
        return getData().getString("given_name");
    }
}
