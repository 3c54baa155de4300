/*
 * Spherical turns both ends into unit vectors and weights them by the sines of the travelled and
 * remaining shares of the angle between them. It then turns the weighted sum back into latitude
 * and longitude.
 */
package com.cyvolia.utrac.main.helpers;

import com.google.android.gms.maps.model.LatLng;

/**
 * Gives the position at a fraction of the way between two positions, for marker animation.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Spherical linear interpolation along the great circle through both positions.
     */
    class Spherical implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = Math.toRadians(from.latitude);
            double fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude);
            double toLng = Math.toRadians(to.longitude);
            double cosFromLat = Math.cos(fromLat);
            double cosToLat = Math.cos(toLat);

            // Central angle by the haversine formula: from (0,0) to (0,90) the root term is
            // sqrt(0.5), asin gives π/4 and doubling gives π/2.
            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = Math.sin(angle);
            // The weights divide by sin(angle), which is near zero for equal or opposite points,
            // so the start position is returned in those cases.
            if (sinAngle < 1E-6) {
                return from;
            }
            // For fraction 0.5 over π/2, both weights are sin(π/4) = 0.7071, which gives x = y =
            // 0.7071 and z = 0, so latitude 0 and longitude 45.
            double a = Math.sin((1 - fraction) * angle) / sinAngle;
            double b = Math.sin(fraction * angle) / sinAngle;

            double x = a * cosFromLat * Math.cos(fromLng) + b * cosToLat * Math.cos(toLng);
            double y = a * cosFromLat * Math.sin(fromLng) + b * cosToLat * Math.sin(toLng);
            double z = a * Math.sin(fromLat) + b * Math.sin(toLat);

            double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
            // atan2 keeps the longitude between -180 and 180 degrees, so paths across the
            // antimeridian wrap around.
            double lng = Math.atan2(y, x);
            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }

        private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
            double dLat = fromLat - toLat;
            double dLng = fromLng - toLng;
            return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin(dLng / 2), 2)));
        }
    }
}
