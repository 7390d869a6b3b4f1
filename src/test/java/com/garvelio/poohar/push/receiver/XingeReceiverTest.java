/*
 * Tests the XG push receiver. Before each test device-1 is stored. sendXgPush broadcasts the title
 * together with a custom-content JSON that holds the push, ARO, time and device ids, then idles
 * the main looper so the receiver runs. A matching deviceID must give one notification with the
 * title as its text and an unread count of 1. Any other deviceID must leave both at 0.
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
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XingeReceiverTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets its own PushInfo over the
     * application context.
     */
    private final PushInfo pushInfo = new PushInfo(context);

    @Before
    public void storeDeviceId() {
        pushInfo.saveDeviceID("device-1");
    }

    // The XG service delivers a message to this app as a broadcast.
    private void sendXgPush(String title, String deviceId) {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.TITLE, title)
                .putExtra(XGPushBaseReceiver.CUSTOM_CONTENT, "{\"pushID\":\"7\",\"aroID\":\"12\","
                        + "\"addTime\":\"2016-05-01 10:00:00.0\",\"deviceID\":\"" + deviceId + "\"}"));
        // The receiver runs during this idle, on the test thread, so results can be checked right
        // after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void pushForThisDeviceRaisesNotificationAndCountsUnread() {
        sendXgPush("New content for you", "device-1");

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        // The notification text is the broadcast's title.
        assertEquals("New content for you", shadowOf(shown.get(0)).getContentText());
        assertEquals(1, pushInfo.getUnReadCount());
    }

    @Test
    public void pushForAnotherDeviceIsIgnored() {
        sendXgPush("Not yours", "device-2");

        assertEquals(0, notifications().size());
        assertEquals(0, pushInfo.getUnReadCount());
    }
}
