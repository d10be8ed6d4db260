package androidx.credentials.exceptions;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a provider's own sign-in failure. */
public class GetCredentialCustomException extends GetCredentialException {
    public GetCredentialCustomException(String type, String message) {
        super(type + ": " + message);
    }
}
