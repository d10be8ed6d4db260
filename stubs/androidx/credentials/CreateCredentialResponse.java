package androidx.credentials;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  the answer of a create request. */
public abstract class CreateCredentialResponse {
}
