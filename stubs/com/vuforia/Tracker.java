// Stand-in for Vuforia's Tracker: the base of the trackers TrackerManager holds.
package com.vuforia;

public abstract class Tracker {
}
