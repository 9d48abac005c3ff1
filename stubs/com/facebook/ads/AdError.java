// Stand-in for Audience Network's AdError.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001);
    private final int errorCode;

    private AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
