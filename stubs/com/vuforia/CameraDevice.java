// Stand-in for Vuforia's CameraDevice. There is no camera: while it runs (start() until stop()) a
// frame thread calls the UpdateCallbackInterface registered with Vuforia.registerCallback about 30
// times a second, as the engine's frame loop does.
// What is in front of the camera is set by the tester, with the target's metadata JSON and its
// unique target id (null, null: nothing):
//   CameraDevice.setTargetInView("{\"aro_id\":\"12\",\"marker_id\":\"3\",\"GPS\":\"0\"}", "target-12");
// or at start with -Dvuforia.target.metadata=... -Dvuforia.target.id=...
// TargetFinder.updateSearchResults reports that target while recognition runs (startRecognition()
// until stop()) and the camera runs.
package com.vuforia;

public class CameraDevice {

    public static final class CAMERA_DIRECTION {
        public static final int CAMERA_DIRECTION_DEFAULT = 0;
        public static final int CAMERA_DIRECTION_BACK = 1;
        public static final int CAMERA_DIRECTION_FRONT = 2;
    }

    public static final class MODE {
        public static final int MODE_DEFAULT = -1;
        public static final int MODE_OPTIMIZE_SPEED = -2;
    }

    public static final class FOCUS_MODE {
        public static final int FOCUS_MODE_NORMAL = 0;
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
    }

    private static final CameraDevice instance = new CameraDevice();
    private static volatile String targetMetaData = System.getProperty("vuforia.target.metadata");
    private static volatile String targetId = System.getProperty("vuforia.target.id");

    private boolean opened;
    private Thread frameLoop;

    public static CameraDevice getInstance() {
        return instance;
    }

    public static void setTargetInView(String metaData, String uniqueTargetId) {
        targetMetaData = metaData;
        targetId = uniqueTargetId;
    }

    // What a frame shows now: the target in view, or null when there is none or no frames run.
    synchronized TargetSearchResult targetInView() {
        String id = targetId;
        // A target put in view is a well-textured image: the best tracking rating.
        return frameLoop == null || id == null ? null : new TargetSearchResult(targetMetaData, id, 5);
    }

    private synchronized boolean runs(Thread loop) {
        return frameLoop == loop;
    }

    public synchronized boolean init(int camera) {
        opened = camera >= CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT && camera <= CAMERA_DIRECTION.CAMERA_DIRECTION_FRONT;
        return opened;
    }

    public synchronized boolean deinit() {
        stop();
        boolean wasOpened = opened;
        opened = false;
        return wasOpened;
    }

    public synchronized boolean selectVideoMode(int mode) {
        return opened && (mode == MODE.MODE_DEFAULT || mode == MODE.MODE_OPTIMIZE_SPEED);
    }

    /**
     * These sizes are fixed here, while Vuforia reports the modes of the device camera.
     */
    public VideoMode getVideoMode(int mode) {
        return mode == MODE.MODE_OPTIMIZE_SPEED ? new VideoMode(640, 480) : new VideoMode(1280, 720);
    }

    public synchronized boolean setFocusMode(int mode) {
        return opened && (mode == FOCUS_MODE.FOCUS_MODE_NORMAL || mode == FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
    }

    public synchronized boolean start() {
        if (!opened) {
            return false;
        }
        if (frameLoop == null) {
            frameLoop = new Thread("Vuforia frames") {
                @Override
                public void run() {
                    while (runs(this)) {
                        Vuforia.UpdateCallbackInterface callback = Vuforia.updateCallback;
                        if (callback != null) {
                            callback.Vuforia_onUpdate(new com.vuforia.State()); // not Thread.State
                        }
                        try {
                            Thread.sleep(33);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            frameLoop.setDaemon(true);
            frameLoop.start();
        }
        return true;
    }

    public synchronized boolean stop() {
        if (frameLoop == null) {
            return false;
        }
        frameLoop.interrupt();
        frameLoop = null;
        return true;
    }
}
