package androidx.credentials;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  creates a passkey from the server's registration JSON. */
public class CreatePublicKeyCredentialRequest extends CreateCredentialRequest {
    private final String requestJson;

    public CreatePublicKeyCredentialRequest(String requestJson) {
        this.requestJson = requestJson;
    }

    public String getRequestJson() {
        return requestJson;
    }
}
