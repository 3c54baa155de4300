// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException (firebase-auth is
// not served by any registry).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Extends FirebaseException directly, skipping the SDK's FirebaseAuthException.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
