// Stand-in for Google Maps, which no registry here serves (see SupportMapFragment): it keeps the
// camera, the markers and the click listener, and shows them on the placeholder view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener clickListener;
    private OnMarkerDragListener dragListener;
    private TextView view;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Unlike Google Maps, which animates over the given duration and calls onFinish when it ends,
     * this stub ignores durationMs, jumps at once and calls onFinish before returning.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    public void clear() {
        markers.clear();
        show();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    /** A tap dx, dy pixels from the view's centre. */
    void tap(float dx, float dy) {
        if (clickListener != null) {
            clickListener.onMapClick(pointAt(dx, dy));
        }
    }

    /** A press that moves: the draggable markers are dropped dx, dy pixels from the view's centre. */
    void drag(float dx, float dy) {
        for (Marker marker : markers) {
            if (marker.isDraggable()) {
                if (dragListener != null) {
                    dragListener.onMarkerDragStart(marker);
                }
                marker.setPosition(pointAt(dx, dy));
                if (dragListener != null) {
                    dragListener.onMarkerDrag(marker);
                    dragListener.onMarkerDragEnd(marker);
                }
            }
        }
        show();
    }

    /** The point dx, dy pixels from the view's centre, at 256 pixels for the world at zoom 0. */
    private LatLng pointAt(float dx, float dy) {
        // Unlike the Mercator projection Google Maps uses, latitude here changes linearly with
        // pixels; at zoom 2 one pixel is 360 / 1024, about 0.35 degrees.
        double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
        return new LatLng(camera.target.latitude - dy * degreesPerPixel, camera.target.longitude + dx * degreesPerPixel);
    }

    void showOn(TextView placeholder) {
        view = placeholder;
        show();
    }

    private void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder(String.format("Map at %s, %s, zoom %s",
                camera.target.latitude, camera.target.longitude, camera.zoom));
        for (Marker marker : markers) {
            text.append(String.format("\nMarker \"%s\" (hue %s) at %s, %s", marker.getTitle(),
                    marker.getHue(), marker.getPosition().latitude, marker.getPosition().longitude));
        }
        view.setText(text);
    }
}
