/*
 * Only relays positions: the handler does no lookup and posts back the Location reference it
 * received, null included, to every subscriber of GetLocationResponse.
 */
package com.cyvolia.utrac.main.live;

import android.location.Location;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Bus worker for positions: each GetLocationRequest is answered with a GetLocationResponse
 * carrying the same location.
 */
public class LocationService {

    private final Bus bus;

    public LocationService(Bus bus) {
        this.bus = bus;
    }

    /**
     * Otto calls this on the posting thread, and App builds the bus with ThreadEnforcer.ANY, so
     * requests may arrive from any thread.
     */
    @Subscribe
    public void onLocationRequest(GetLocationRequest request) {
        bus.post(new GetLocationResponse(request.location));
    }

    public static class GetLocationRequest {
        public final Location location;

        public GetLocationRequest(Location location) {
            this.location = location;
        }
    }

    public static class GetLocationResponse {
        public Location location;

        public GetLocationResponse(Location location) {
            this.location = location;
        }
    }
}
