// Stand-in for Google Maps (the real SDK needs Google Play services); only what this app uses.
package com.google.android.gms.maps;

/** Accepted and not used: the stand-in map's gestures and controls are fixed. */
public final class UiSettings {
    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
