package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Credential Manager (androidx.credentials, a sign-in service):  a sign-in request. */
public class GetCredentialRequest {
    private final List<CredentialOption> credentialOptions;

    GetCredentialRequest(List<CredentialOption> credentialOptions) {
        this.credentialOptions = credentialOptions;
    }

    public List<CredentialOption> getCredentialOptions() {
        return credentialOptions;
    }

    public static final class Builder {
        private final List<CredentialOption> options = new ArrayList<>();

        public Builder addCredentialOption(CredentialOption option) {
            options.add(option);
            return this;
        }

        /**
         * This setter and the next one drop their flag in this stub, while the library's request
         * keeps both flags.
         */
        public Builder setPreferIdentityDocUi(boolean prefer) {
            return this;
        }

        public Builder setPreferImmediatelyAvailableCredentials(boolean prefer) {
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(new ArrayList<>(options));
        }
    }
}
