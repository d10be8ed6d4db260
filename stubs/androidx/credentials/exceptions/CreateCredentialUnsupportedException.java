package androidx.credentials.exceptions;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a failed create request. */
public class CreateCredentialUnsupportedException extends CreateCredentialException {
    public CreateCredentialUnsupportedException(String message) {
        super(message);
    }
}
