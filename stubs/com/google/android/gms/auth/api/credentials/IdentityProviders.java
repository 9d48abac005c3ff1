// Stand-in for Play services' IdentityProviders.
package com.google.android.gms.auth.api.credentials;

public class IdentityProviders {
    public static final String GOOGLE = "https://accounts.google.com";
    public static final String FACEBOOK = "https://www.facebook.com";
}
