// Stand-in for the Parse LiveQuery Android client's connection listener (not served by any registry).
package com.parse;

public interface ParseLiveQueryClientCallbacks {

    void onLiveQueryClientConnected(ParseLiveQueryClient client);

    void onLiveQueryClientDisconnected(ParseLiveQueryClient client, boolean userInitiated);

    void onLiveQueryError(ParseLiveQueryClient client, LiveQueryException reason);

    void onSocketError(ParseLiveQueryClient client, Throwable reason);
}
