// Stand-in for Google Maps (the real SDK needs Google Play services); only what this app uses.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng _position;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public LatLng getPosition() {
        return _position;
    }
}
