package androidx.credentials.exceptions;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a failed create request. */
public class CreateCredentialInterruptedException extends CreateCredentialException {
    public CreateCredentialInterruptedException(String message) {
        super(message);
    }
}
