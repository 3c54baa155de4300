// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served by any registry):
// phone sign-in succeeds when the credential's code matches the one PhoneAuthProvider "sent".
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private String languageCode;

    private FirebaseAuth() {
    }

    /**
     * Unlike the SDK, needs no initialized FirebaseApp.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void useAppLanguage() {
        languageCode = Locale.getDefault().getLanguage();
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = PhoneAuthProvider.verify(credential);
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        // Returned already complete, with an AuthResult holding no user.
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }
}
