package org.osmdroid.bonuspack.routing;

import android.content.Context;

/**
 * Stand-in for osmbonuspack's OSRMRoadManager (its OSRM server can't be reached here): routes
 * as RoadManager does.
 */
public class OSRMRoadManager extends RoadManager {
    public OSRMRoadManager(Context context) {
    }
}
