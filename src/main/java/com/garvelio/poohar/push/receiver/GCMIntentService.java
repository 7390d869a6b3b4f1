/*
 * Turns incoming GCM data messages into an in-app broadcast, an unread-count bump and a status-bar
 * notification. onHandleIntent runs on the IntentService worker thread, waits five seconds and
 * passes the extras to sendPushMessage. Its first step, parsePushData, fills the fields that every
 * later step reads. Only messages whose device ID matches the one stored in PushInfo are handled.
 * Notification IDs come from a PushInfo counter that cycles back to 1 after 48.
 */
package com.garvelio.poohar.push.receiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garvelio.poohar.R;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.push.PushDetailActivity;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.util.AppUtil;
import com.garvelio.poohar.util.TimeUtil;

import java.util.UUID;

public class GCMIntentService extends IntentService {

    private String message;
    private String aroID = "";
    private String pushID = "";
    private String addTime = "";
    private String selectTime = "";
    private PushInfo pushInfo;
    private String pushDeviceID = "";
    private String currentDeviceID = "";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Only non-empty extras whose message type is the plain "gcm" data type are processed;
        // anything else falls straight through to completing the wakeful intent.
        if (!extras.isEmpty()) {
            if (!TextUtils.isEmpty(messageType)) {
                if (messageType.equals("gcm")) {
                    try {
                        // Blocks this worker thread for five seconds before handling; an interrupt
                        // is only logged and the message is still processed.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendPushMessage(extras);
                }
            }
        }

        // Reached on every path, including ignored messages, so the receiver's wakeful hand-off is
        // finished even when nothing is shown.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * 解析推送的数据，然后将之存储到PushInfo
     */
    private void parsePushData(Bundle extras) {
        message = extras.getString("message");
        pushID = extras.getString("pushID");
        aroID = extras.getString("aroID");
        addTime = TimeUtil.getTimeFormat(extras.getString("addTime"));
        pushInfo = new PushInfo(this);
        selectTime = pushInfo.getSelectTime();
        pushDeviceID = extras.getString("deviceID");
        currentDeviceID = pushInfo.getDeviceID();
    }

    /**
     * 发送广播及通知给通知栏
     */
    private void sendPushMessage(Bundle extras) {
        parsePushData(extras);
        // TextUtils.equals treats two nulls as equal, so a message without deviceID still matches
        // when no device ID is stored either.
        if (TextUtils.equals(pushDeviceID, currentDeviceID)) {
            if (!selectTime.isEmpty()) {
                if (!TimeUtil.compareTime(addTime, selectTime)) { // 推送的时间比选择的时间晚，是一条新数据
                    Intent intent = new Intent("NEWPUSHBROADCAST");
                    sendBroadcast(intent);
                }
            } else { // 等于空
                Intent intent = new Intent("NEWPUSHBROADCAST");
                sendBroadcast(intent);
            }
            // Runs for every matching message, so an older push still produces a notification even
            // though no broadcast was sent.
            sendNotification();// 将通知发送到通知栏
        }
    }

    /**
     * 将通知发送到通知栏
     */
    private void sendNotification() {
        if (!selectTime.isEmpty()) {
            if (!TimeUtil.compareTime(addTime, selectTime)) { // 推送的时间比选择的时间晚，是一条新数据
                // Repeats the freshness test so only new messages are counted as unread; this
                // local PushInfo is separate from the field used for the notification number.
                PushInfo pushInfo = new PushInfo(this);
                pushInfo.saveUnReadCount(pushInfo.getUnReadCount() + 1);// 未读推送数量加1
            }
        } else { // 等于空
            PushInfo pushInfo = new PushInfo(this);
            pushInfo.saveUnReadCount(pushInfo.getUnReadCount() + 1);// 未读推送数量加1
        }

        Intent intent;
        if (!AppUtil.isAppRunning(this, "com.garvelio.poohar")) {// poohar进程没有运行
            intent = new Intent(this, ScanActivity.class);
        } else {
            intent = new Intent(this, PushDetailActivity.class);
        }
        intent.putExtra("PUSH_ID", pushID);
        intent.putExtra("ARO_ID", aroID);
        intent.putExtra("FROM_ACTIVITY", "Notification"); // 表示点击通知得到详细推送界面
        settingNotification(intent);
    }

    /**
     * 设置通知栏
     */
    private void settingNotification(Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A random request code keeps each notification's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of earlier notifications still in the
        // bar.
        PendingIntent contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(getText(R.string.app_name))
                .setContentText(message).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND);
        if (Build.VERSION.SDK_INT >= 21) {
            mBuilder.setSmallIcon(R.drawable.push_icon);
        }
        mBuilder.setContentIntent(contentIntent);
        // The stored counter is the notification ID and is advanced after use; after ID 48 it is
        // saved as 49 and at once reset to 1, so later notifications reuse IDs and replace old
        // ones.
        mNotificationManager.notify(pushInfo.getNotificationNum(), mBuilder.getNotification());
        pushInfo.saveNotificationNum(pushInfo.getNotificationNum() + 1);
        if (pushInfo.getNotificationNum() > 48) {
            pushInfo.saveNotificationNum(1);
        }
    }

}
