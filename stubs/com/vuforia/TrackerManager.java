// Stand-in for Vuforia's TrackerManager: holds the trackers the program initializes.
package com.vuforia;

import java.util.HashMap;
import java.util.Map;

public class TrackerManager {

    private static final TrackerManager instance = new TrackerManager();
    private final Map<Integer, Tracker> trackers = new HashMap<Integer, Tracker>();

    public static TrackerManager getInstance() {
        return instance;
    }

    public synchronized Tracker initTracker(int type) {
        if (type != ObjectTracker.getClassType()) {
            return null;
        }
        if (!trackers.containsKey(type)) {
            trackers.put(type, new ObjectTracker());
        }
        return trackers.get(type);
    }

    public synchronized Tracker getTracker(int type) {
        return trackers.get(type);
    }

    public synchronized boolean deinitTracker(int type) {
        return trackers.remove(type) != null;
    }
}
