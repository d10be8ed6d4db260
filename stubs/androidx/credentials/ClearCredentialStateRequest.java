package androidx.credentials;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a sign-out request. */
public class ClearCredentialStateRequest {
}
