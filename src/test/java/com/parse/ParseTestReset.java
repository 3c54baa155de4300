package com.parse;

/** Test helper: Parse keeps its initialisation in statics; each Robolectric test gets a new Application. */
public final class ParseTestReset {
    private ParseTestReset() {
    }

    public static void reset() {
        if (Parse.isInitialized()) {
            // the command cache's connectivity listener is gone with the test's Application
            Parse.eventuallyQueue = null;
            Parse.destroy();
        }
    }
}
