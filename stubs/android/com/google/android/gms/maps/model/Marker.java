// Stand-in for Google Maps, which no registry here serves (see SupportMapFragment): the placeholder
// shows a marker's title, colour and position; it has no info window and nothing to drag.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final float hue;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        hue = options.icon.hue;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public float getHue() {
        return hue;
    }

    public void setSnippet(String snippet) {
    }

    public void setDraggable(boolean draggable) {
    }

    public void showInfoWindow() {
    }
}
