// Stand-in for Google Maps, which no registry here serves (see SupportMapFragment): a marker's
// colour as a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
