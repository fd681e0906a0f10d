package org.osmdroid.bonuspack.routing;

/**
 * Stand-in for osmbonuspack's GraphHopperRoadManager (its GraphHopper server can't be reached
 * here): routes as RoadManager does.
 */
public class GraphHopperRoadManager extends RoadManager {
    public GraphHopperRoadManager(String apiKey, boolean alternatives) {
    }
}
