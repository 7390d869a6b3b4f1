/*
 * Forwards commands from the Android side to the Unity scene through UnityPlayer.UnitySendMessage.
 * Each call names a target object (CloudRecognition, MessageCenter, ARCamera or
 * OrientationMannager), a method on it, and one string argument. Every method is static and keeps
 * no state, and commands without an argument pass an empty string. The picture, gif, video and
 * multi-image loaders send the load message first and then a separate setMagnification message, so
 * Unity receives the path before the scale.
 */
package com.bravano.findarsdk.scan;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

/**
 * 发送指令到Unity端
 *
 */
public class FARUnityPlayerUtils {

    /**
     * These values are sent as the ConvertCameraDir argument: "1" selects the back camera and "0"
     * the front one.
     */
    private final static String CAMERA_BACK = "1";
    private final static String CAMERA_FRONT = "0";

    /**
     * 停止扫描
     */
    public static void stopScan() {
        // Pauses recognition by calling stopScan on the CloudRecognition object; restartScan below
        // resumes it on the same object.
        UnityPlayer.UnitySendMessage("CloudRecognition", "stopScan", "");
    }

    /**
     * 重新启动扫描
     */
    public static void restartScan() {
        UnityPlayer.UnitySendMessage("CloudRecognition", "restartScan", "");
    }

    /**
     * 重置Unity中的文件
     */
    public static void reset3D() {
        UnityPlayer.UnitySendMessage("MessageCenter", "reset3D", "");
    }

    /**
     * 拍照
     */
    public static void takePhoto() {
        UnityPlayer.UnitySendMessage("MessageCenter", "takePhoto", "");
    }

    /**
     * 开始录像
     */
    public static void startRecorder() {
        UnityPlayer.UnitySendMessage("ARCamera", "startRecorderView", "");
    }

    /**
     * 停止录像
     */
    public static void stopRecorder() {
        UnityPlayer.UnitySendMessage("ARCamera", "stopRecorderView", "");
    }

    /**
     * 开始录音
     */
    public static void startRecordAudio() {
        UnityPlayer.UnitySendMessage("MessageCenter", "startRecordAudio", "");
    }

    /**
     * 重新加载音频
     */
    public static void reloadAudio(String audioPath) {
        UnityPlayer.UnitySendMessage("MessageCenter", "reloadAudio", audioPath);
    }

    public static void onLoadMultipleImage(String aroFoldPath, String imageNames, String magnification) {
        // Unity receives the folder and the image names as one string joined by '#', e.g.
        // "/sdcard/aro" and "a.png" become "/sdcard/aro#a.png". The magnification then follows as
        // its own message.
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadMultipleImage", aroFoldPath + "#" + imageNames);
        setMagnification(magnification);
    }

    /**
     * 开始加载图片文件
     */
    public static void onLoadPicture(String imagePath, String magnification) {
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadPicture", imagePath);
        setMagnification(magnification);
    }

    /**
     * 开始加载gif文件
     */
    public static void onLoadGif(String imagePath, String magnification) {
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadGif", imagePath);
        setMagnification(magnification);
    }

    /**
     * 开始加载视频文件
     */
    public static void onLoadVideo(String videoPath, int isTransparent, String magnification) {
        // The transparency flag is appended straight after the path with no separator, e.g.
        // "clip.mp4" with 1 is sent as "clip.mp41".
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadVideo", videoPath + isTransparent);
        setMagnification(magnification);
    }

    /**
     * 开始加载Obj文件
     */
    public static void onLoadObj(String objPath) {
        // Unlike the image and video loaders, the Obj, 3D, text and music loaders send no
        // magnification message.
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadObj", objPath);
    }

    /**
     * 开始加载3D文件
     */
    public static void onLoad3D(String obj3DPath) {
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoad3D", obj3DPath);
    }

    /**
     * 开始加载文字文件
     */
    public static void onLoadText(String text) {
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadText", text);
    }

    /**
     * 开始加载音频文件
     */
    public static void onLoadMusic(String audioPath) {
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadMusic", audioPath);
    }

    /**
     * 切换摄像头为前置
     */
    public static void setConvertCameraFront() {
        UnityPlayer.UnitySendMessage("ARCamera", "ConvertCameraDir", CAMERA_FRONT);
    }

    /**
     * 切换摄像头为后置
     */
    public static void setConvertCameraBack() {
        UnityPlayer.UnitySendMessage("ARCamera", "ConvertCameraDir", CAMERA_BACK);
    }

    /**
     * 设置放大倍率，无法解析或不在0.1~5范围内时使用1
     */
    public static void setMagnification(String magnification){
        // m starts as the caller's text and is forced to "1" when the value is empty, fails
        // Float.parseFloat, or parses outside 0.1 to 5. Otherwise the original string is forwarded
        // unchanged, not the parsed float.
        String m = magnification;
        if (!TextUtils.isEmpty(magnification)) {
            try {
                float result = Float.parseFloat(magnification);
                // For example, "2.5" passes through as "2.5", and "7" and "0.05" fall outside the
                // range and become "1". "abc" throws NumberFormatException, which is caught below
                // and also gives "1".
                if (result < 0.1 || result > 5){
                    m = "1";
                }
            } catch (Exception e) {
                m = "1";
            }
        } else {
            m = "1";
        }
        UnityPlayer.UnitySendMessage("MessageCenter", "setMagnification", m);
    }

    /**
     * 设置录像保存路径
     */
    public static void setVideoSavePath(String videoSavePath) {
        UnityPlayer.UnitySendMessage("ARCamera", "setVideoSavePath", videoSavePath);
    }

    public static void reloadScene() {
        // Reloads the scene by asking MessageCenter to run initCloudReco again, with no argument.
        UnityPlayer.UnitySendMessage("MessageCenter", "initCloudReco", "");
    }

    public static void setAroOrientation(String orientation) {
        // The orientation name is passed through as given; ScanOrientationEventListener sends
        // names such as "Portrait", "PortraitUpsideDown", "LandscapeLeft" and "LandscapeRight".
        UnityPlayer.UnitySendMessage("OrientationMannager", "changeContentOrientation", orientation);
    }
}
