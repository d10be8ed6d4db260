package androidx.credentials;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  one kind of credential that a request asks for. */
public abstract class CredentialOption {
}
