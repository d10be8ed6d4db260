package androidx.credentials;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a request to create a credential. */
public abstract class CreateCredentialRequest {
}
