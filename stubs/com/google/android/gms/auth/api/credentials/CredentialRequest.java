// Stand-in for Play services' CredentialRequest.
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {
    public static class Builder {
        /**
         * Ignores the flag, unlike Play services.
         */
        public Builder setPasswordLoginSupported(boolean supported) { return this; }
        public CredentialRequest build() { return new CredentialRequest(); }
    }
}
