// Stand-in for com.google.firebase.auth.PhoneAuthProvider (firebase-auth is not served by any
// registry): verifyPhoneNumber makes a verification id and a random 6-digit code, keeps them here
// instead of sending an SMS, and reports onCodeSent on the main thread. lastCodeSentTo(number)
// reads the "SMS" the way a user would.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** verification id -> phone number and code. */
    private static final Map<String, String[]> SESSIONS = new HashMap<>();
    /** phone number -> last code sent. */
    private static final Map<String, String> LAST_CODES = new HashMap<>();

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+?[0-9 ()-]{6,}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        synchronized (SESSIONS) {
            SESSIONS.put(verificationId, new String[]{phoneNumber, code});
            LAST_CODES.put(phoneNumber, code);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The last code "sent" to this number, or null. */
    public static String lastCodeSentTo(String phoneNumber) {
        synchronized (SESSIONS) {
            return LAST_CODES.get(phoneNumber);
        }
    }

    /** The phone number if the credential's code is the one sent for its verification id, else null. */
    static String verify(PhoneAuthCredential credential) {
        synchronized (SESSIONS) {
            String[] session = SESSIONS.get(credential.getVerificationId());
            if (session == null || !session[1].equals(credential.getSmsCode())) {
                return null;
            }
            return session[0];
        }
    }
}
