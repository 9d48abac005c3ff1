// Stand-in for Account Kit's AccountKitError (the stand-in never fails, so none is made).
package com.facebook.accountkit;

public final class AccountKitError {
    public Type getErrorType() {
        return Type.INTERNAL_ERROR;
    }

    public enum Type {
        INTERNAL_ERROR;

        public String getMessage() {
            return name();
        }
    }
}
