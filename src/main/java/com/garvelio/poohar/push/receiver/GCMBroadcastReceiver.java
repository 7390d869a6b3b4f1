/*
 * Forwards each received broadcast, with its extras, to GCMIntentService and ties a partial wake
 * lock of up to 60 seconds to it. Each start gets a fresh id, stored both as an extra on the
 * service intent and as the key of the lock in activeWakeLocks. The service can then pass its
 * intent to completeWakefulIntent to release the matching lock. Both methods synchronize on the
 * map, so the id counter and the map change together.
 */
package com.garvelio.poohar.push.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives GCM messages and hands them to GCMIntentService, keeping the device awake until the
 * service calls completeWakefulIntent (support-v4 r7 has no WakefulBroadcastReceiver).
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "com.garvelio.poohar.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> activeWakeLocks = new SparseArray<PowerManager.WakeLock>();
    /**
     * Ids start at 1, so the default 0 read in completeWakefulIntent never matches a lock.
     */
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent).setComponent(new ComponentName(context, GCMIntentService.class));
        startWakefulService(context, service);
        setResultCode(Activity.RESULT_OK);
    }

    private static void startWakefulService(Context context, Intent intent) {
        synchronized (activeWakeLocks) {
            int id = nextId++;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            // When the service cannot be found, startService returns null; no lock is taken and
            // that id is simply skipped.
            if (context.startService(intent) == null) {
                return;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "poohar:gcm");
            // Not reference counted, so a single release ends the lock.
            wakeLock.setReferenceCounted(false);
            // Times out after 60000 ms even if the service never reports back.
            wakeLock.acquire(60 * 1000);
            activeWakeLocks.put(id, wakeLock);
        }
    }

    /**
     * Releases the wake lock taken for an intent this receiver started the service with.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        // An intent not started by this receiver has no id and reads 0, so it returns false.
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        synchronized (activeWakeLocks) {
            PowerManager.WakeLock wakeLock = activeWakeLocks.get(id);
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            activeWakeLocks.remove(id);
            return true;
        }
    }
}
