package com.cyvolia.utrac.main.live;

import com.cyvolia.utrac.main.live.model.DirectionsResult;

/**
 * Route worker on the bus. It carries the route event that screens subscribe to; nothing in the
 * app asks it for a route, so it has no request handler.
 */
public class RouteServices {

    /**
     * objectId null is the main route and "sub" the sub-route; flag true marks an ETA-only answer.
     */
    public static class SearchRouteResponse {
        public String objectId;
        public boolean flag;
        public DirectionsResult route;

        public SearchRouteResponse(String objectId, boolean flag, DirectionsResult route) {
            this.objectId = objectId;
            this.flag = flag;
            this.route = route;
        }
    }
}
