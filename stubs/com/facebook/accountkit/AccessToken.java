// Stand-in for Account Kit's AccessToken (the app only checks that a result has one).
package com.facebook.accountkit;

public final class AccessToken {
}
