// Stand-in for Play services' GoogleSignInAccount: its id token is "google:" + email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) { this.email = email; }
    public String getEmail() { return email; }
    /**
     * Never null here, even if no id token was requested.
     */
    public String getIdToken() { return "google:" + email; }
}
