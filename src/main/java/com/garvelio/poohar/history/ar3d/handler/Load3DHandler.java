/*
 * Relays stage messages from a background model load to the thread the handler was built on: what
 * 5 switches the activity's load bar to its unzipping text and what 6 to its parsing text. The
 * activity is held only weakly, so a message arriving after it has been collected does nothing.
 */
package com.garvelio.poohar.history.ar3d.handler;

import android.os.Handler;
import android.os.Message;

import com.garvelio.poohar.history.detail.Aro3DHistoryDetailActivity;

import java.lang.ref.WeakReference;

public final class Load3DHandler extends Handler {

    private final WeakReference<Aro3DHistoryDetailActivity> activityRef;

    public Load3DHandler(Aro3DHistoryDetailActivity activity) {
        activityRef = new WeakReference<Aro3DHistoryDetailActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Aro3DHistoryDetailActivity activity = activityRef.get();
        if (activity != null) {
            switch (msg.what) {
                case 5:
                    activity.showUnzipingBar();
                    break;
                case 6:
                    activity.showParsingBar();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Drops queued stage messages that have not been handled yet, so neither label change runs
     * afterwards.
     */
    public void clear() {
        removeMessages(5);
        removeMessages(6);
    }
}
