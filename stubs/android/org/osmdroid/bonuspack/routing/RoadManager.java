package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;

/**
 * Stand-in for osmbonuspack's RoadManager (not served by any registry here; its routing servers
 * can't be reached): every manager answers with the straight-segment Road through the waypoints.
 */
public abstract class RoadManager {

    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        return new Road(waypoints);
    }

    public static Polyline buildRoadOverlay(Road road) {
        Polyline polyline = new Polyline();
        polyline.setPoints(road.mRouteHigh);
        return polyline;
    }
}
