/*
 * Starts MapActivity with the title, address, lat and lon extras and checks the object's marker
 * and the initial centring. It then checks how the view reacts to the first GPS fix. Markers are
 * found by scanning the map's overlays. Before each test every permission is granted and the
 * active network removed.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

/** MapActivity, which nothing opens: started with the extras it reads (title, address, lat, lon). */
public class MapActivityTest extends AppTest {

    @Before
    public void offline() {
        grantAll();
        // osmdroid sees no network, so no map tiles are fetched
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static List<Marker> markers(MapView map) {
        List<Marker> out = new ArrayList<>();
        // Only Marker overlays are kept; other overlays on the map are ignored.
        for (Overlay o : map.getOverlays()) if (o instanceof Marker) out.add((Marker) o);
        return out;
    }

    @Test
    public void objectMarkerThenBothFramedOnFirstFix() {
        MapActivity a = launch(MapActivity.class, new Intent().putExtra("title", "Магазин «Ромашка»")
                .putExtra("address", "г. Москва, ул. Ленина, д. 5").putExtra("lat", 55.751244).putExtra("lon", 37.618423));
        MapView map = a.findViewById(R.id.map);
        List<Marker> m = markers(map);
        assertEquals(1, m.size());
        assertEquals("Магазин «Ромашка»", m.get(0).getTitle());
        assertEquals("г. Москва, ул. Ленина, д. 5", m.get(0).getSnippet());
        assertEquals(55.751244, m.get(0).getPosition().getLatitude(), 1e-6);
        assertEquals(37.618423, m.get(0).getPosition().getLongitude(), 1e-6);
        // The map opens centred on the object, within 1e-4 degrees.
        assertEquals(55.751244, map.getMapCenter().getLatitude(), 1e-4);
        assertEquals(37.618423, map.getMapCenter().getLongitude(), 1e-4);

        // Once the first fix arrives, the visible box must take in both the fix and the object, so
        // the view has to move or zoom out to frame them.
        gpsFix(55.70, 37.50);
        waitFor(() -> {
            BoundingBox box = map.getBoundingBox();
            return box.contains(55.70, 37.50) && box.contains(55.751244, 37.618423);
        });
    }

    @Test
    public void withoutCoordinatesNoMarkerAndLocatingWaitsForFix() {
        // Only lat is passed and lon is missing, which must give no marker.
        MapActivity a = launch(MapActivity.class, new Intent().putExtra("title", "Склад").putExtra("lat", 55.75));
        MapView map = a.findViewById(R.id.map);
        assertTrue(markers(map).isEmpty());

        // Before any fix, the location button only shows a toast.
        a.findViewById(R.id.fabLocation).performClick();
        assertEquals("Текущее положение еще не определено!", lastToast());

        // the first fix alone: the map centres on it
        gpsFix(55.70, 37.50);
        // With no object to frame, the first fix recentres the map on itself within 1e-4 degrees.
        waitFor(() -> Math.abs(map.getMapCenter().getLatitude() - 55.70) < 1e-4
                && Math.abs(map.getMapCenter().getLongitude() - 37.50) < 1e-4);
    }
}
