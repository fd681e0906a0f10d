package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

/**
 * Stand-in for osmbonuspack's RoadNode (not served by any registry here): one step of a Road.
 * mLength (km) and mDuration (s) cover the way from this node to the next one.
 */
public class RoadNode {
    public int mManeuverType;
    public String mInstructions;
    public double mLength;
    public double mDuration;
    public GeoPoint mLocation;
}
