// Stand-in for the Parse LiveQuery Android client's error type (not served by any registry).
package com.parse;

public class LiveQueryException extends Exception {

    public LiveQueryException(String message) {
        super(message);
    }

    public LiveQueryException(String message, Throwable cause) {
        super(message, cause);
    }

    /** An "error" message from the LiveQuery server. */
    public static class ServerReportedException extends LiveQueryException {
        private final int code;
        private final boolean reconnect;

        public ServerReportedException(int code, String error, boolean reconnect) {
            super(error);
            this.code = code;
            this.reconnect = reconnect;
        }

        public int getCode() {
            return code;
        }

        public boolean isReconnect() {
            return reconnect;
        }
    }
}
