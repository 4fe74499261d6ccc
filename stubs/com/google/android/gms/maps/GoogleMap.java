// Stand-in for Google Maps (the real SDK needs Google Play services); only what this app uses.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain map: a background colour per map type and a red dot per marker, placed with a
 * Web-Mercator projection (256 px tiles, world width 256 * 2^zoom, view centre = camera target).
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    private CameraPosition _camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private int _mapType = MAP_TYPE_NORMAL;
    private final UiSettings _uiSettings = new UiSettings();
    private final List<Marker> _markers = new ArrayList<Marker>();
    private OnMapClickListener _clickListener;
    private OnMapLongClickListener _longClickListener;
    private OnCameraMoveListener _cameraMoveListener;
    private final MapView _view;

    GoogleMap(Context context) {
        _view = new MapView(context);
    }

    View getView() {
        return _view;
    }

    public CameraPosition getCameraPosition() {
        return _camera;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : _camera.target;
        float zoom = Float.isNaN(update.zoom) ? _camera.zoom : Math.max(2, Math.min(21, update.zoom));
        float bearing = Float.isNaN(update.bearing) ? _camera.bearing : update.bearing;
        _camera = new CameraPosition.Builder().target(target).zoom(zoom).bearing(bearing).build();
        _view.invalidate();
        if (_cameraMoveListener != null) {
            _cameraMoveListener.onCameraMove();
        }
    }

    /** Moves at once; the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        _mapType = type;
        _view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("marker position not set");
        }
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options.getPosition(), new Runnable() {
            @Override
            public void run() {
                _markers.remove(marker[0]);
                _view.invalidate();
            }
        });
        _markers.add(marker[0]);
        _view.invalidate();
        return marker[0];
    }

    public UiSettings getUiSettings() {
        return _uiSettings;
    }

    /**
     * Empty here; the Maps SDK's setBuildingsEnabled turns 3D buildings on or off, but this map
     * draws none either way.
     */
    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        _clickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        _longClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        _cameraMoveListener = listener;
    }

    /** Hands back the view as drawn now (1x1 when the view has no size yet). */
    public void snapshot(SnapshotReadyCallback callback) {
        // The callback runs before snapshot returns, whereas the Maps SDK delivers the bitmap
        // later on the main thread.
        int w = _view.getWidth() > 0 ? _view.getWidth() : 1;
        int h = _view.getHeight() > 0 ? _view.getHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        _view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    private double worldSize() {
        return 256 * Math.pow(2, _camera.zoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize();
    }

    /** The LatLng under view pixel (x, y). */
    private LatLng fromScreen(float x, float y) {
        double wx = worldX(_camera.target.longitude) + x - _view.getWidth() / 2.0;
        double wy = worldY(_camera.target.latitude) + y - _view.getHeight() / 2.0;
        double longitude = wx / worldSize() * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
        return new LatLng(latitude, longitude);
    }

    private final class MapView extends View {
        private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector _detector;

        MapView(Context context) {
            super(context);
            _paint.setColor(Color.RED);
            _detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (_clickListener != null) {
                        _clickListener.onMapClick(fromScreen(e.getX(), e.getY()));
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (_longClickListener != null) {
                        _longClickListener.onMapLongClick(fromScreen(e.getX(), e.getY()));
                    }
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    LatLng target = fromScreen(getWidth() / 2f + distanceX, getHeight() / 2f + distanceY);
                    moveCamera(CameraUpdateFactory.newLatLng(target));
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return _detector.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (_mapType == MAP_TYPE_SATELLITE) {
                canvas.drawColor(Color.rgb(40, 70, 40));
            } else if (_mapType == MAP_TYPE_HYBRID) {
                canvas.drawColor(Color.rgb(110, 110, 50));
            } else {
                canvas.drawColor(Color.rgb(240, 232, 210));
            }
            // Bearing is kept in the camera but ignored here and in fromScreen, so north always
            // stays up; the Maps SDK turns the map by the camera bearing.
            double cx = worldX(_camera.target.longitude) - getWidth() / 2.0;
            double cy = worldY(_camera.target.latitude) - getHeight() / 2.0;
            float radius = 6 * getResources().getDisplayMetrics().density;
            for (Marker marker : _markers) {
                LatLng p = marker.getPosition();
                canvas.drawCircle((float) (worldX(p.longitude) - cx), (float) (worldY(p.latitude) - cy), radius, _paint);
            }
        }
    }
}
