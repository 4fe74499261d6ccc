/*
 * Tests a note's map panel in the editor, using EditorTest's helpers (newNote, click, tap, touch,
 * page, find, query, reopen, confirm, idle). mapNote() makes a new note, places a map on it and
 * feeds a location fix; the tests then search, long press, drag, zoom, switch to satellite and
 * delete, checking the note's objectList row of type 10 through mapRow. After reopening they also
 * check the GoogleMap camera and its snapshot pixels. The AnsweringGeocoder shadow and device()
 * setup stand in for the device's geocoder and location provider, so every search lands on the
 * address device() sets.
 */
package net.dordavio.pocketnote;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static net.dordavio.pocketnote.EditorTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map panel. The device's geocoder and location are played by Robolectric; the tests give
 * their answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapTest.AnsweringGeocoder.class)
public class MapTest {

    /** The device's geocoder, answering every search with the address a test sets. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static so the shadow instance and the tests share it; device() sets it again before each
         * test.
         */
        static Address answer;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Ignores the name and maxResults and always gives a one-element list, so any search
            // resolves to answer.
            return Collections.singletonList(answer);
        }
    }

    @Before
    public void device() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants fine location and enables the network provider so the app's location requests are
        // allowed and can be served by locate().
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AnsweringGeocoder.answer = new Address(java.util.Locale.US);
        AnsweringGeocoder.answer.setLatitude(35.0);
        AnsweringGeocoder.answer.setLongitude(135.75);
    }

    static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The simulated fix goes to listeners on the network provider, and idle() lets the app
        // react before the caller checks anything.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    static Cursor mapRow(MainActivity main) {
        // Column indexes used by the tests follow this select list: 0 positionMinX, 3 latitude, 4
        // longitude, 5 latitudeDelta (read as the zoom), 6 arrowFlag, 7 and 8 the annotation
        // coordinates, 9 other.
        Cursor c = query(main, "select positionMinX,width,height,latitude,longitude,latitudeDelta,arrowFlag,annotationlatitude,annotationlongitude,other from objectList where id=? and objectType=10", main._documentId);
        // Callers read the first matching row, so a note is assumed to hold one map.
        c.moveToFirst();
        return c;
    }

    static GoogleMap googleMap(MainActivity main) {
        // A one-element array holds the result because the lambda cannot assign a local; idle()
        // runs the getMapAsync callback before it is read.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** The map's own view as output gets it: its snapshot. */
    static Bitmap snapshot(MainActivity main) {
        Bitmap[] bitmap = new Bitmap[1];
        googleMap(main).snapshot(b -> bitmap[0] = b);
        return bitmap[0];
    }

    static MainActivity mapNote() {
        MainActivity main = newNote().get();
        // Clicking view 206 and tapping at (20, 20) places the map, which is why positionMinX is
        // later 20.
        click(main, 206);
        tap(main, 20, 20);
        locate(34.0, 135.0);                                        // the map starts at the current place
        return main;
    }

    @Test
    public void mapIsSearchedPinnedZoomedTypedAndBackOnReopen() {
        MainActivity main = mapNote();
        assertTrue(page(main)._mapShowFlag);
        // Latitude 34.0 comes from the fix in mapNote(), before any search.
        assertEquals(34.0, mapRow(main).getDouble(3), 1e-6);
        // Submitting the query runs the search, which the shadow answers with 35.0, 135.75.
        find(page(main), SearchView.class).get(0).setQuery("Kyoto Station", true);
        idle();
        Cursor row = mapRow(main);
        assertEquals(35.0, row.getDouble(3), 1e-6);                 // the camera is on the address
        assertEquals(1, row.getInt(6));                             // pinned there
        // Column 5 holds 16 after the search, and one zoom-in below raises it to 17.
        assertEquals(16, row.getInt(5));

        View map = main.findViewById(10002);
        // Pressing 20 pixels east of the centre and holding for a second is a long press, which
        // moves the pin east of the searched address.
        touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2f + 20, map.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // a long press
        touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2f + 20, map.getHeight() / 2f);
        idle();
        row = mapRow(main);
        assertTrue(Double.parseDouble(row.getString(8)) > 135.75);  // the new pin is east of the old
        assertEquals(10000, Utility._currentObjectTag);
        click(main, 316);                                           // zoom +
        click(main, 10004);                                         // satellite
        row = mapRow(main);
        assertEquals(17, row.getInt(5));
        // Column 9 holds "1" once satellite is chosen.
        assertEquals("1", row.getString(9));
        double pinLongitude = Double.parseDouble(row.getString(8));

        MainActivity again = reopen(main).get();
        idle();
        row = mapRow(again);
        assertEquals(20, row.getInt(0));
        // After reopening, the camera comes back at the stored zoom and centred on the last pin.
        assertEquals(17, (int) googleMap(again).getCameraPosition().zoom);
        assertEquals(pinLongitude, googleMap(again).getCameraPosition().target.longitude, 1e-6);
        Bitmap shown = snapshot(again);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));   // the pin
        assertEquals(Color.rgb(40, 70, 40), shown.getPixel(2, 2));                             // satellite
    }

    @Test
    public void pinDeletedCameraMoveStoredAndMapDeletedAndPlacedAgain() {
        MainActivity main = mapNote();
        find(page(main), SearchView.class).get(0).setQuery("Kyoto Station", true);
        idle();
        click(main, 314);                                           // delete the pin
        Cursor row = mapRow(main);
        assertEquals(0, row.getInt(6));
        // Deleting the pin clears arrowFlag and stores "-1.0" as its latitude.
        assertEquals("-1.0", row.getString(7));

        View map = main.findViewById(10002);
        // Dragging from x 50 to x 0 pulls the map west, so the stored centre longitude moves east
        // of 135.75.
        touch(map, MotionEvent.ACTION_DOWN, 50, 50);
        touch(map, MotionEvent.ACTION_MOVE, 20, 50);
        touch(map, MotionEvent.ACTION_MOVE, 0, 50);
        touch(map, MotionEvent.ACTION_UP, 0, 50);
        idle();
        assertTrue(mapRow(main).getDouble(4) > 135.75);             // dragged west shows the east

        click(main, 326);
        // View 326 asks first; confirming removes the map's row and hides the panel.
        confirm();
        assertFalse(page(main)._mapShowFlag);
        assertEquals(0, query(main, "select * from objectList where objectType=10").getCount());
        tap(main, 30, 30);                                          // still map mode: placed again
        assertTrue(page(main)._mapShowFlag);
        assertEquals(30, mapRow(main).getInt(0));
        // The map placed again survives a reopen even though it has no pin.
        assertTrue(page(reopen(main).get())._mapShowFlag);          // with no pin yet
    }
}
