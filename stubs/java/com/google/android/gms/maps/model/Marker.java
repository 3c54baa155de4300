// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps needs Google Play
// services on a device): a marker the map keeps; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean visible;
    private boolean infoWindowShown;
    private boolean removed;

    /**
     * Public here and built straight from options; in the library, markers come only from the
     * map's addMarker.
     */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position must be specified");
        }
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
        visible = true;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        infoWindowShown = visible && title != null;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        removed = true;
        infoWindowShown = false;
    }

    /** True once remove() was called or the map was cleared. */
    public boolean isRemoved() {
        return removed;
    }
}
