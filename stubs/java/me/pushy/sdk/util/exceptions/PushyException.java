// Stand-in for me.pushy.sdk.util.exceptions.PushyException (the Pushy SDK is not served by any
// registry).
package me.pushy.sdk.util.exceptions;

public class PushyException extends Exception {
    public PushyException(String message) {
        super(message);
    }
}
