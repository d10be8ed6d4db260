package androidx.credentials;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a created passkey's registration JSON. */
public class CreatePublicKeyCredentialResponse extends CreateCredentialResponse {
    private final String registrationResponseJson;

    public CreatePublicKeyCredentialResponse(String registrationResponseJson) {
        this.registrationResponseJson = registrationResponseJson;
    }

    public String getRegistrationResponseJson() {
        return registrationResponseJson;
    }
}
