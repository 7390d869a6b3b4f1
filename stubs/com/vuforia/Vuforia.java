// Stand-in for the Vuforia AR engine (com.vuforia.Vuforia). The licence is never passed: no licence
// key is made (the program's license_key_* strings are empty) and this engine has no key it could
// accept, so init() answers INIT_LICENSE_ERROR_MISSING_KEY for an empty key and
// INIT_LICENSE_ERROR_INVALID_KEY for any other, and the engine never counts as initialized.
// The frame loop is CameraDevice's; it calls the callback registered here.
package com.vuforia;

import android.app.Activity;
import android.text.TextUtils;

public class Vuforia {

    public static final int GL_20 = 2;
    public static final int INIT_LICENSE_ERROR_MISSING_KEY = -4;
    public static final int INIT_LICENSE_ERROR_INVALID_KEY = -5;

    public interface UpdateCallbackInterface {
        void Vuforia_onUpdate(State state);
    }

    private static String licenseKey;
    static volatile UpdateCallbackInterface updateCallback;

    public static void setInitParameters(Activity activity, int flags, String key) {
        licenseKey = key;
    }

    public static int init() {
        return TextUtils.isEmpty(licenseKey) ? INIT_LICENSE_ERROR_MISSING_KEY : INIT_LICENSE_ERROR_INVALID_KEY;
    }

    // init() never succeeds.
    public static boolean isInitialized() {
        return false;
    }

    public static void deinit() {
        updateCallback = null;
    }

    // Frames run while the camera runs (CameraDevice.start until stop); nothing else pauses here.
    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void registerCallback(UpdateCallbackInterface callback) {
        updateCallback = callback;
    }

    // The stand-in's frames carry no image, so any format can be delivered.
    public static boolean setFrameFormat(int format, boolean enabled) {
        return true;
    }

    public static boolean setHint(int hint, int value) {
        return true;
    }

    public static boolean requiresAlpha() {
        return false;
    }

    public static void onSurfaceCreated() {
    }

    public static void onSurfaceChanged(int width, int height) {
    }
}
