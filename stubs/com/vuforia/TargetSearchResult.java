// Stand-in for Vuforia's TargetSearchResult: a target cloud recognition found.
package com.vuforia;

public class TargetSearchResult {

    private final String metaData;
    private final String uniqueTargetId;
    private final int trackingRating;

    TargetSearchResult(String metaData, String uniqueTargetId, int trackingRating) {
        this.metaData = metaData;
        this.uniqueTargetId = uniqueTargetId;
        this.trackingRating = trackingRating;
    }

    public String getMetaData() {
        return metaData;
    }

    public String getUniqueTargetId() {
        return uniqueTargetId;
    }

    public int getTrackingRating() {
        return trackingRating;
    }
}
