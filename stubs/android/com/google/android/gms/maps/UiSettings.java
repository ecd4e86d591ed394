// Stand-in for Google Maps, which no registry here serves (see SupportMapFragment).
package com.google.android.gms.maps;

public class UiSettings {
    private boolean mapToolbarEnabled;
    private boolean myLocationButtonEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
