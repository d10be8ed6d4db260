package androidx.credentials.exceptions;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a provider's own create failure. */
public class CreateCredentialCustomException extends CreateCredentialException {
    public CreateCredentialCustomException(String type, String message) {
        super(type + ": " + message);
    }
}
