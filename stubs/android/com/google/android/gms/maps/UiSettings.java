// Stand-in for Google Maps, which no registry here serves (see SupportMapFragment): the placeholder
// has no map toolbar or location button, so these settings change nothing on it.
package com.google.android.gms.maps;

public class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
