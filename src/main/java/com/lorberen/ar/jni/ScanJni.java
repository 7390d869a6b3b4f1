/*
 * Declares the JNI entry points into the native Vuforia and COCOAR2 libraries, which the static
 * block loads. The calls form groups that each have an init, a render and a deinit method: single
 * image, plural image, video and static 3D model. Other calls handle the surface lifecycle,
 * orientation, video state and touch input. Texture IDs cross the boundary as int arrays, and
 * vertex data as float arrays or FloatBuffers.
 */
package com.lorberen.ar.jni;

import com.lorberen.ar.jni.entity.Texture;

import java.nio.FloatBuffer;

public class ScanJni {
	private static final String NATIVE_LIB_VUFORIA = "Vuforia";
	private static final String NATIVE_LIB_COCOAR = "COCOAR2";
	static {
		// Runs once when the class is first used, loading Vuforia before COCOAR2; if either
		// library is missing, class initialization fails and no method here can be called.
		System.loadLibrary(NATIVE_LIB_VUFORIA);
		System.loadLibrary(NATIVE_LIB_COCOAR);
	}
	public static native long onSurfaceCreated(Texture texture);
	public static native long onSurfaceChanged(int w, int h);
	public static native void updateDeviceInfo(int deviceRotation);
	public static native void renderNormalFrame();
	public static native void setVideoStatus(int state);
	public static native void onOrientationChanged(int deviceRotation);
	/**
	 * The only instance method here, so callers need a ScanJni object to reach it, unlike every
	 * other call.
	 */
	public native void deinit();
	public static native void initImage();
	public static native void deinitImage();
	public static native void initPluralImage();
	public static native void deinitPluralImage();
	public static native void renderTrackingImage(int[] args);//0 linearTextureID, 1 nearestTextureID
	public static native void setImageTextureInfo(int channel, float width, float height);
	public static native void setVideoDimension(float width, float height, int videoOrientation);
	public static native void initVideo(int linearTextureID, int nearestTextureID);
	public static native int getVideoTextureID();
	public static native void deinitVideo();
	public static native boolean isTapOnScreenInsideTarget(float x, float y);
	public static native boolean isTracking();
    public static native void initStatic3D();
    public static native void loadStatic3D(
    		int argbTextureHeight,
            int argbTextureWidth,
            int argbByteSize,
            float[] argbTextureBuffer,
            float[] bumpTextureBuffer,
            float[] colorTextureBuffer,
            float transX, int transY, float scale);
    public static native void showPlayBtn();
    public static native void hidePlayBtn();
    public static native void initStatic3DParams(float color, 
    		FloatBuffer positionCoords, 
    		FloatBuffer normalCoords, 
    		FloatBuffer textureCoords);
    public static native void rotateStatic3D(float x, float y);
    public static native void scaleStatic3D(float distanceChange);
    public static native void deinitStatic3D();
    public static native void updateVideoTexCoordTransformMatrix(float[] mat);
    public static native void renderTrackingVideo(int[] textureIds);
    public static native void renderTrackingPluralImage(int[] textureIds);
    public static native void setPluralImageTextureInfo(int channel, float width, float height);
    public static native void onActionMove(float x,float y);
    public static native void onActionUp();
    public static native void renderStatic3D(int[] textureIds);//0 bumpTextureId, 1 colorTextureId
}
