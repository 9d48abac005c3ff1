// Stand-in for Play services' HintRequest (the stand-in's hint is always a Google account's email).
package com.google.android.gms.auth.api.credentials;

public class HintRequest {
    public static class Builder {
        public Builder setHintPickerConfig(CredentialPickerConfig config) { return this; }
        public Builder setEmailAddressIdentifierSupported(boolean supported) { return this; }
        public Builder setAccountTypes(String... accountTypes) { return this; }
        public HintRequest build() { return new HintRequest(); }
    }
}
