// Stand-in for Google Maps (the real SDK needs Google Play services); only what this app uses.
package com.google.android.gms.maps;

/** Keeps the flags only; the stand-in map does not act on them. */
public final class UiSettings {
    private boolean _mapToolbar;
    private boolean _zoomGestures;
    private boolean _scrollGestures;
    private boolean _rotateGestures;
    private boolean _zoomControls;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        _mapToolbar = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        _zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        _scrollGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        _rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        _zoomControls = enabled;
    }
}
