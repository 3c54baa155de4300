package com.cyvolia.utrac.main.live;

/**
 * Retrofit service for route look-ups. The app builds it but calls no endpoint of it.
 */
public interface RouteWebServices {
}
