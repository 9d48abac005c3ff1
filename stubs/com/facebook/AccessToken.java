// Stand-in for the Facebook SDK's AccessToken: the sign-in stand-in's token "fb:" + email, kept as the current one.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    /**
     * Always false here, unlike the SDK, where a token counts as expired once its expiry time has
     * passed.
     */
    public boolean isExpired() {
        return false;
    }
}
