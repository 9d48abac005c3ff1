// Stand-in for Play services' CredentialPickerConfig (the stand-in's picker shows nothing).
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {
    public static class Builder {
        public Builder setShowCancelButton(boolean show) { return this; }
        public CredentialPickerConfig build() { return new CredentialPickerConfig(); }
    }
}
