// Stand-in for Google Maps (the real SDK needs Google Play services); only what this app uses.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng _position;
    private Runnable _onRemove;

    /** Made by GoogleMap.addMarker; onRemove takes the marker off that map. */
    public Marker(LatLng position, Runnable onRemove) {
        _position = position;
        _onRemove = onRemove;
    }

    public LatLng getPosition() {
        return _position;
    }

    public void remove() {
        Runnable r = _onRemove;
        _onRemove = null;
        if (r != null) {
            r.run();
        }
    }
}
