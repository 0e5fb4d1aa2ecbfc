/*
 * Stand-in for Google Maps (com.google.android.gms.maps). The real library needs Google Play
 * services on the device, and the versions that Maven Central serves no longer have
 * MapFragment.getMap(). Only the members that AddFieldActivity calls are here.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
