package androidx.credentials;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  the callback of a request. */
public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
