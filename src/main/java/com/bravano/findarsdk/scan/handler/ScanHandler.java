/*
 * Runs scan-screen messages on the activity according to their what code. Codes 0 and 1 switch the
 * scanning state, 3 re-enters scanning mode unless the activity is paused, and 10 and 11 report
 * gif load success or failure. The activity is held through a WeakReference, so once it has been
 * collected, incoming messages are dropped instead of keeping it alive.
 */
package com.bravano.findarsdk.scan.handler;

import android.os.Handler;
import android.os.Message;

import com.bravano.findarsdk.scan.FARScanActivity;

import java.lang.ref.WeakReference;

/**
 * 处理扫描界面的消息（扫描状态、gif加载等）
 *
 */
public final class ScanHandler extends Handler {

    private final WeakReference<FARScanActivity> activityRef;

    public ScanHandler(FARScanActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        FARScanActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.onFARScanning();
                break;
            case 1:
                activity.onFARUnScanning();
                break;
            case 3:
                // 重新进入扫描界面
                if (!activity.isOnPause)
                    activity.enterScanningMode();
                break;
            case 10:
                activity.loadGif();
                break;
            case 11:
                activity.loadGifError();
                break;
        }
    }

    /**
     * Removes only pending messages with what 0, 1 and 2, so queued 3, 10 and 11 messages still
     * run.
     */
    public void clear() {
        removeMessages(0);
        removeMessages(1);
        removeMessages(2);
    }
}
