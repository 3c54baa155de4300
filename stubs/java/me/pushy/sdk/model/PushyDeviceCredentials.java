// Stand-in for me.pushy.sdk.model.PushyDeviceCredentials (the Pushy SDK is not served by any
// registry).
package me.pushy.sdk.model;

public class PushyDeviceCredentials {
    public String token;

    public PushyDeviceCredentials(String token) {
        this.token = token;
    }
}
