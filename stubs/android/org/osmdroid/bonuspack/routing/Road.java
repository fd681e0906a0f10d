package org.osmdroid.bonuspack.routing;

import android.content.Context;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for osmbonuspack's Road (not served by any registry here): a road made of straight
 * segments through the given waypoints, a node per waypoint, lengths from the points' distances
 * and durations from an assumed speed.
 */
public class Road {
    static final double SPEED_KMH = 40;                 // assumed speed
    static final int MANEUVER_STRAIGHT = 1, MANEUVER_ARRIVED = 24;

    public ArrayList<RoadNode> mNodes = new ArrayList<>();
    public ArrayList<GeoPoint> mRouteHigh;              // the shape that buildRoadOverlay draws

    public Road(ArrayList<GeoPoint> waypoints) {
        mRouteHigh = new ArrayList<>(waypoints);
        for (int i = 0; i < waypoints.size(); i++) {
            RoadNode node = new RoadNode();
            node.mLocation = waypoints.get(i);
            if (i + 1 < waypoints.size()) {
                node.mManeuverType = MANEUVER_STRAIGHT;
                node.mInstructions = "Продолжайте движение";
                node.mLength = node.mLocation.distanceToAsDouble(waypoints.get(i + 1)) / 1000;
                node.mDuration = node.mLength / SPEED_KMH * 3600;
            } else {
                node.mManeuverType = MANEUVER_ARRIVED;
                node.mInstructions = "Вы прибыли";
            }
            mNodes.add(node);
        }
    }

    /** length in km, duration in seconds, e.g. "1,2 км, 2 мин". */
    public static String getLengthDurationText(Context context, double length, double duration) {
        String len = length >= 1 ? String.format(Locale.getDefault(), "%.1f км", length)
                : Math.round(length * 1000) + " м";
        long min = Math.round(duration / 60);
        return len + ", " + (min >= 60 ? min / 60 + " ч " + min % 60 + " мин" : min + " мин");
    }
}
