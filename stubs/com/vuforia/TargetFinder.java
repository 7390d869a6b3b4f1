// Stand-in for Vuforia's TargetFinder (cloud recognition). The cloud here is the tester: while
// recognition runs (startRecognition() until stop()), the target set in front of the camera with
// CameraDevice.setTargetInView (see there) is reported by updateSearchResults as a
// TargetSearchResult. A target made trackable with enableTracking is not reported again until
// clearTrackables(). This cloud has no accounts, so any access/secret keys are accepted.
package com.vuforia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TargetFinder {

    public static final int INIT_DEFAULT = 0;
    public static final int INIT_RUNNING = 1;
    public static final int INIT_SUCCESS = 2;
    public static final int UPDATE_NO_MATCH = 0;
    public static final int UPDATE_NO_REQUEST = 1;
    public static final int UPDATE_RESULTS_AVAILABLE = 2;

    private int initState = INIT_DEFAULT;
    private boolean recognizing;
    private final List<TargetSearchResult> results = new ArrayList<TargetSearchResult>();
    private final Set<String> trackedTargetIds = new HashSet<String>();

    TargetFinder() {
    }

    public synchronized boolean startInit(String accessKey, String secretKey) {
        if (initState != INIT_DEFAULT) {
            return false;
        }
        initState = INIT_RUNNING;
        return true;
    }

    public synchronized void waitUntilInitFinished() {
        // Init always ends in INIT_SUCCESS here, while Vuforia's can end in an error state, such
        // as with no network.
        if (initState == INIT_RUNNING) {
            initState = INIT_SUCCESS;
        }
    }

    public synchronized int getInitState() {
        return initState;
    }

    // The engine draws these over the camera image; the stand-in camera has no image.
    public void setUIPointColor(float r, float g, float b) {
    }

    public void setUIScanlineColor(float r, float g, float b) {
    }

    public synchronized boolean startRecognition() {
        recognizing = initState == INIT_SUCCESS;
        return recognizing;
    }

    public synchronized boolean stop() {
        boolean wasRecognizing = recognizing;
        recognizing = false;
        return wasRecognizing;
    }

    public synchronized boolean isRequesting() {
        return recognizing;
    }

    public synchronized void clearTrackables() {
        trackedTargetIds.clear();
    }

    public synchronized int updateSearchResults() {
        results.clear();
        if (!recognizing) {
            return UPDATE_NO_REQUEST;
        }
        TargetSearchResult seen = CameraDevice.getInstance().targetInView();
        if (seen == null || trackedTargetIds.contains(seen.getUniqueTargetId())) {
            return UPDATE_NO_MATCH;
        }
        results.add(seen);
        return UPDATE_RESULTS_AVAILABLE;
    }

    public synchronized int getResultCount() {
        return results.size();
    }

    public synchronized TargetSearchResult getResult(int index) {
        return results.get(index);
    }

    public synchronized Trackable enableTracking(TargetSearchResult result) {
        trackedTargetIds.add(result.getUniqueTargetId());
        return new Trackable();
    }
}
