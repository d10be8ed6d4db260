package androidx.credentials;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  asks for a passkey with the server's request JSON. */
public class GetPublicKeyCredentialOption extends CredentialOption {
    private final String requestJson;

    public GetPublicKeyCredentialOption(String requestJson) {
        this.requestJson = requestJson;
    }

    public String getRequestJson() {
        return requestJson;
    }
}
