/*
 * Runtime checks for whether the app may record audio and use the camera. The audio check probes
 * by actually starting a recording with the shared static settings. The camera check uses the
 * runtime permission API when both the device and the app target are at least API 23, and
 * otherwise tries to open the camera.
 */
package com.bravano.findarsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

public class FARPermissionUtils {

    //default config
    public static int audioSource = MediaRecorder.AudioSource.MIC;//MIC
    /**
     * These static settings are shared by every caller and can be changed before a check.
     * bufferSizeInBytes is overwritten on each isRecordAudioPermission call.
     */
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;//Stereo
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;//16bit
    public static int bufferSizeInBytes = 0;//internal buffer

    /**
     * Tests whether audio recording is allowed by trying to start a recording
     *
     * @return permission of audio record
     */
    public static boolean isRecordAudioPermission(Context ctx) {
        boolean permission;

        bufferSizeInBytes = 0;
        // The minimum buffer for the current rate, channel and format is recomputed on every call,
        // so changes to the static settings take effect here.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);

        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);

        try {
            // startRecording can throw IllegalStateException. It is only printed, and the state
            // check below still reports false.
            audioRecord.startRecording();
        }catch(IllegalStateException e){
            e.printStackTrace();
        }

        //if the permission is denied, the record does not reach the recording state
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            permission = false;
        } else {
            permission = true;
        }

        // Released on both outcomes so the microphone is not held after the probe.
        audioRecord.release();

        return permission;
    }

    public static boolean isCameraPermission(Context ctx) {
        boolean canCamera = false;

        // Stays 0 if the package lookup fails, which sends the check to the camera-open path
        // below.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //android 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            //permission_granted
            if (ctx.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                canCamera = false;
            } else {
                canCamera = true;
            }
        } else {
            Camera mCamera = null;
            try {
                // On older devices or targets, a denied camera throws here. Reading and writing
                // back the parameters extends the probe, and any exception means false.
                mCamera = Camera.open();
                Camera.Parameters mParameters = mCamera.getParameters();
                mCamera.setParameters(mParameters);
                canCamera = true;
            } catch (Exception e) {
                canCamera = false;
            }

            // The camera is released whenever it was opened, including after a failed parameter
            // step, so other code can open it.
            if (mCamera != null) {
                mCamera.release();
            }
        }

        return canCamera;

    }

}
