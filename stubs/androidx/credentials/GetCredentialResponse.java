package androidx.credentials;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  the answer of a sign-in request. */
public class GetCredentialResponse {
    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
