// Stand-in for Vuforia's ObjectTracker: the image tracker with its cloud TargetFinder. Only cloud
// recognition is used, so no data set is ever created here.
package com.vuforia;

public class ObjectTracker extends Tracker {

    private final TargetFinder targetFinder = new TargetFinder();
    private boolean started;

    public static int getClassType() {
        return 1;
    }

    public TargetFinder getTargetFinder() {
        return targetFinder;
    }

    public synchronized boolean start() {
        started = true;
        return true;
    }

    public synchronized boolean stop() {
        boolean wasStarted = started;
        started = false;
        return wasStarted;
    }

    public DataSet getActiveDataSet() {
        return null;
    }

    // Only a data set of this tracker can be destroyed, and it has none.
    public boolean destroyDataSet(DataSet dataSet) {
        return false;
    }
}
