/*
 * Stand-in for Google Maps (com.google.android.gms.maps). The real library needs Google Play
 * services on the device, and the versions that Maven Central serves no longer have
 * MapFragment.getMap(). Only the members that AddFieldActivity calls are here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
