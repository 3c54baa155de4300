// Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps needs Google Play
// services on a device): a line the map keeps; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private List<LatLng> points;
    private float width;
    private int color;
    private float zIndex;
    private int jointType = JointType.DEFAULT;
    private Cap endCap;
    private final boolean geodesic;
    private boolean removed;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        geodesic = options.isGeodesic();
    }

    /** A copy of the points; change it and pass it to setPoints to alter the line. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public int getJointType() {
        return jointType;
    }

    public void setJointType(int jointType) {
        this.jointType = jointType;
    }

    public Cap getEndCap() {
        return endCap;
    }

    public void setEndCap(Cap endCap) {
        this.endCap = endCap;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void remove() {
        removed = true;
    }

    /** True once remove() was called or the map was cleared. */
    public boolean isRemoved() {
        return removed;
    }
}
