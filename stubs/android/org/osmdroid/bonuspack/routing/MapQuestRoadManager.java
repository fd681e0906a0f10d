package org.osmdroid.bonuspack.routing;

/**
 * Stand-in for osmbonuspack's MapQuestRoadManager (its MapQuest server can't be reached here):
 * routes as RoadManager does.
 */
public class MapQuestRoadManager extends RoadManager {
    public MapQuestRoadManager(String apiKey) {
    }
}
