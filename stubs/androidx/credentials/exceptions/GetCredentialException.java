package androidx.credentials.exceptions;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a failed sign-in request. */
public abstract class GetCredentialException extends Exception {
    protected GetCredentialException(String message) {
        super(message);
    }
}
