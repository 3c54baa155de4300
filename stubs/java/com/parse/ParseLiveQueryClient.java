// Stand-in for the Parse LiveQuery Android client (com.parse:parse-livequery-android), which no
// registry serves. Same package and the members the app calls; see OkHttpLiveQueryClient.
package com.parse;

import java.net.URI;

public interface ParseLiveQueryClient {

    <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query);

    <T extends ParseObject> void unsubscribe(ParseQuery<T> query);

    void reconnect();

    void disconnect();

    void registerListener(ParseLiveQueryClientCallbacks listener);

    class Factory {
        private Factory() {
        }

        public static ParseLiveQueryClient getClient(URI uri) {
            return new OkHttpLiveQueryClient(uri);
        }
    }
}
