/*
 * Maps numbered messages to ScanActivity UI methods, holding the activity only through a
 * WeakReference so queued messages do not keep it alive. Messages that arrive after the activity
 * is collected are dropped.
 */
package com.garvelio.poohar.scan.handler;

import android.os.Handler;
import android.os.Message;

import com.garvelio.poohar.scan.ScanActivity;

import java.lang.ref.WeakReference;

/**
 * @Description 静态类对显示器的引用不会影响其被GC
 */
public final class ScanHandler extends Handler {
    private final WeakReference<ScanActivity> activityRef;

    public ScanHandler(ScanActivity scanActivity) {
        activityRef = new WeakReference<ScanActivity>(scanActivity);
    }

    @Override
    public void handleMessage(Message msg) {
        ScanActivity scanActivity = activityRef.get();
        if (scanActivity == null) {
            return;
        }
        // Code 4 and any unlisted value match no case and are ignored.
        switch (msg.what) {
            case 0:
                scanActivity.showScanningStatusBar();
                break;
            case 1:
                scanActivity.hideScanningStatusBar();
                break;
            case 2:
                scanActivity.showScanedStatusBar();
                break;
            case 3:
                // The request to re-enter scanning mode is dropped while the activity is paused.
                if (!scanActivity.isOnPause) {
                    scanActivity.enterScanningMode();
                }
                break;
            case 5:
                scanActivity.showUnzipingBar();
                break;
            case 6:
                scanActivity.showParsingBar();
                break;
            case 7:
                scanActivity.loadVideo();
                break;
            case 8:
                scanActivity.loadImage();
                break;
            case 9:
                scanActivity.loadPluralImage();
                break;
        }
    }

    public void clear() {
        // Only the status-bar messages 0–2 are removed; messages 3 and 5–9 stay queued.
        removeMessages(0);
        removeMessages(1);
        removeMessages(2);
    }
}
