package androidx.credentials.exceptions;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a failed create request. */
public abstract class CreateCredentialException extends Exception {
    protected CreateCredentialException(String message) {
        super(message);
    }
}
