// Stand-in for Google Maps (the real SDK needs Google Play services); only what this app uses.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
