/*
 * Unlike the real manager, which passes requests to the device's credential providers and honors
 * the cancellation signal, this one answers only from the static fields a test sets and ignores
 * the context and cancellation signal.
 */
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import java.util.concurrent.Executor;

/**
 * Stand-in for Credential Manager (androidx.credentials, a sign-in service through the system's
 * credential provider). The provider's answers are what a test sets: a response or an exception;
 * without one, no credential is found and no provider can create one. Each answer is handed on
 * once, on the request's executor; the last request is kept.
 */
public class CredentialManager {
    public static final Companion Companion = new Companion();

    public static Object getAnswer;
    public static Object createAnswer;
    public static ClearCredentialException clearAnswer;
    public static Object lastRequest;

    public static final class Companion {
        public CredentialManager create(Context context) {
            return new CredentialManager();
        }
    }

    private static Object take(Object answer) {
        getAnswer = answer == getAnswer ? null : getAnswer;
        createAnswer = answer == createAnswer ? null : createAnswer;
        return answer;
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        lastRequest = request;
        final Object answer = take(getAnswer);
        executor.execute(() -> {
            if (answer instanceof GetCredentialResponse) {
                callback.onResult((GetCredentialResponse) answer);
            } else {
                callback.onError(answer != null ? (GetCredentialException) answer : new NoCredentialException("No credentials available"));
            }
        });
    }

    public void createCredentialAsync(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                      Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        lastRequest = request;
        final Object answer = take(createAnswer);
        executor.execute(() -> {
            if (answer instanceof CreateCredentialResponse) {
                callback.onResult((CreateCredentialResponse) answer);
            } else {
                callback.onError(answer != null ? (CreateCredentialException) answer
                        : new CreateCredentialProviderConfigurationException("No create options available"));
            }
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        final ClearCredentialException answer = clearAnswer;
        clearAnswer = null;
        executor.execute(() -> {
            if (answer == null) {
                callback.onResult(null);
            } else {
                callback.onError(answer);
            }
        });
    }
}
