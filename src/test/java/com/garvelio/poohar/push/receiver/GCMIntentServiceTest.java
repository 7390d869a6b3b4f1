/*
 * Tests the GCM push path: a RECEIVE broadcast carries the message, push, ARO, time and device ids
 * as extras. Idling the main looper delivers it to the receiver, which starts a service. The test
 * then builds that service and runs onHandleIntent itself on the test thread. Only a push whose
 * deviceID matches the stored id may raise a notification and raise the unread count.
 */
package com.garvelio.poohar.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garvelio.poohar.entity.PushInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();

    // GCM delivers a message to GCMBroadcastReceiver, which starts GCMIntentService; the service's
    // worker then handles the intent (this waits the service's 5 s pause).
    private void sendGcmPush(String message, String deviceId) {
        // Both calls use the same push and ARO ids; only the message and deviceID differ.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(context.getPackageName())
                .putExtra("message", message).putExtra("pushID", "7").putExtra("aroID", "12")
                .putExtra("addTime", "2016-05-01 10:00:00.0").putExtra("deviceID", deviceId));
        // Idling delivers the broadcast, so the receiver has started the service before the next
        // line.
        shadowOf(Looper.getMainLooper()).idle();
        // The next started service intent is the one the receiver started; it is handed to the
        // service unchanged.
        Intent started = shadowOf(context).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void pushForThisDeviceRaisesNotificationAndCountsUnread() {
        PushInfo pushInfo = new PushInfo(context);
        // This is the id every incoming deviceID is compared against.
        pushInfo.saveDeviceID("device-1");

        sendGcmPush("Not yours", "device-2");
        sendGcmPush("New content for you", "device-1");

        List<Notification> shown = shadowOf((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The device-2 push raised nothing, so only the second push shows a notification.
        assertEquals(1, shown.size());
        assertEquals("New content for you", shadowOf(shown.get(0)).getContentText());
        // The ignored push also left the unread count alone, so it is 1.
        assertEquals(1, pushInfo.getUnReadCount());
    }
}
