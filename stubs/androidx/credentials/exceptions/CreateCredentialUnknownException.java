package androidx.credentials.exceptions;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a failed create request. */
public class CreateCredentialUnknownException extends CreateCredentialException {
    public CreateCredentialUnknownException() {
        super(null);
    }
}
