// Stand-in for Vuforia's HINT: engine hints.
package com.vuforia;

public class HINT {
    public static final int HINT_MAX_SIMULTANEOUS_IMAGE_TARGETS = 0;
}
