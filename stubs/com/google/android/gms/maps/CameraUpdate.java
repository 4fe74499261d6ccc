// Stand-in for Google Maps (the real SDK needs Google Play services); only what this app uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** What a camera move changes; a null target or a NaN zoom or bearing keeps the current value. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final float bearing;

    CameraUpdate(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }
}
