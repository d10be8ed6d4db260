package androidx.credentials.exceptions.publickeycredential;

import androidx.credentials.exceptions.CreateCredentialException;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a WebAuthn DOM error while creating a passkey. */
public class CreatePublicKeyCredentialDomException extends CreateCredentialException {
    public CreatePublicKeyCredentialDomException(String message) {
        super(message);
    }
}
