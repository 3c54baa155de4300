// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps needs Google Play services
// on a device). Nothing is drawn: the map keeps the markers, lines, style, padding and camera that
// code sets, reports camera moves to the listeners on the main thread, and turns drags and long
// presses on its view into camera moves and long clicks.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * These limits are fixed for every place and map type. The real map's maximum zoom depends on
     * the map type and on where the camera is.
     */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    /** @deprecated as in the real API; still called after every camera move. */
    @Deprecated
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private View view;

    private OnMapLongClickListener onMapLongClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraChangeListener onCameraChangeListener;

    GoogleMap() {
    }

    /** Binds the map to the view it measures against and takes drags and long presses from. */
    void attachView(View view) {
        this.view = view;
        view.setOnTouchListener(new TouchHandler());
    }

    // ---- content ----

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public final void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        markers.clear();
        polylines.clear();
    }

    /** The markers on the map (not removed), oldest first. */
    public final List<Marker> getMarkers() {
        // The real GoogleMap has no way to list its markers. Here, entries whose isRemoved() is
        // true are dropped from the stored list before the copy is made.
        for (Iterator<Marker> it = markers.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) it.remove();
        }
        return new ArrayList<>(markers);
    }

    /** The polylines on the map (not removed), oldest first. */
    public final List<Polyline> getPolylines() {
        for (Iterator<Polyline> it = polylines.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) it.remove();
        }
        return new ArrayList<>(polylines);
    }

    // ---- settings ----

    public final void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /** left, top, right, bottom. */
    public final int[] getPadding() {
        return new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom};
    }

    /** Returns false (and keeps the style, as the real map does) when the JSON is not a style array. */
    public final boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        if (style == null) {
            return true;
        }
        try {
            // Only the JSON syntax is checked here, not the style rules inside the array.
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public final MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        // The flag is only stored: no location dot or button appears and no permission is checked.
        // The real map throws SecurityException without a location permission.
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        return new Projection(this);
    }

    // ---- listeners ----

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    @Deprecated
    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    // ---- camera ----

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        moveTo(update.target.resolve(this));
    }

    /** Not animated: the camera is set at once, as by moveCamera. */
    public final void animateCamera(CameraUpdate update) {
        moveTo(update.target.resolve(this));
    }

    /** Sets the camera at once; the listeners hear of it on the main thread, as after a move. */
    private void moveTo(CameraPosition next) {
        camera = clampZoom(next);
        final CameraPosition position = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraMoveStartedListener != null) {
                    onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                }
                if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(position);
            }
        });
    }

    private static CameraPosition clampZoom(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        if (zoom == position.zoom) {
            return position;
        }
        return new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    // ---- projection (Web Mercator, flat) ----

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    private int viewWidth() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private int viewHeight() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    private static double worldSize(float zoom) {
        return 256.0 * metrics().density * Math.pow(2, zoom);
    }

    /** 0..1 across the world, west to east. */
    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0..1 across the world, north to south. */
    private static double mercatorY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng fromMercator(double x, double y) {
        double longitude = x * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, longitude);
    }

    private double centerX() {
        return paddingLeft + (viewWidth() - paddingLeft - paddingRight) / 2.0;
    }

    private double centerY() {
        return paddingTop + (viewHeight() - paddingTop - paddingBottom) / 2.0;
    }

    /**
     * This ignores the camera's tilt and bearing, which the real projection accounts for. For
     * example, at zoom 2 on a density-2 screen the world is 256·2·4 = 2048 px wide, so a point 90°
     * of longitude east of the target lands 0.25·2048 = 512 px right of the padded centre.
     */
    Point toScreen(LatLng location) {
        double world = worldSize(camera.zoom);
        double dx = (mercatorX(location.longitude) - mercatorX(camera.target.longitude)) * world;
        double dy = (mercatorY(location.latitude) - mercatorY(camera.target.latitude)) * world;
        return new Point((int) Math.round(centerX() + dx), (int) Math.round(centerY() + dy));
    }

    LatLng fromScreen(double x, double y) {
        double world = worldSize(camera.zoom);
        double mx = mercatorX(camera.target.longitude) + (x - centerX()) / world;
        double my = mercatorY(camera.target.latitude) + (y - centerY()) / world;
        return fromMercator(mx, Math.max(0, Math.min(1, my)));
    }

    CameraPosition cameraForBounds(LatLngBounds bounds, int padding) {
        double width = viewWidth() - paddingLeft - paddingRight - 2.0 * padding;
        double height = viewHeight() - paddingTop - paddingBottom - 2.0 * padding;
        width = Math.max(1, width);
        height = Math.max(1, height);
        double west = mercatorX(bounds.southwest.longitude);
        double east = mercatorX(bounds.northeast.longitude);
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double base = worldSize(0);
        double zoomX = east > west ? log2(width / ((east - west) * base)) : MAX_ZOOM;
        double zoomY = south > north ? log2(height / ((south - north) * base)) : MAX_ZOOM;
        float zoom = (float) Math.min(zoomX, zoomY);
        LatLng center = fromMercator((west + east) / 2, (north + south) / 2);
        return new CameraPosition(center, zoom, 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /** Drags pan the camera (REASON_GESTURE); a press held past the long-press timeout is a long click. */
    private class TouchHandler implements View.OnTouchListener {
        private float downX, downY, lastX, lastY;
        private long downTime;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    downTime = event.getEventTime();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging) {
                        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                            return true;
                        }
                        dragging = true;
                        if (onCameraMoveStartedListener != null) {
                            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                        }
                    }
                    // The drag pans even when scroll gestures are turned off in UiSettings, which
                    // the real map obeys. Pinch, rotate and tilt gestures are not handled at all.
                    LatLng target = fromScreen(centerX() - (event.getX() - lastX), centerY() - (event.getY() - lastY));
                    camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
                    } else if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()
                            && onMapLongClickListener != null) {
                        // The long click fires only when the finger lifts after the timeout. The
                        // real map reports it while the press is still held.
                        onMapLongClickListener.onMapLongClick(fromScreen(downX, downY));
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
