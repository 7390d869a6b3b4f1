/*
 * Handles pass-through messages from the Tencent XG push SDK. onTextMessage reads the IDs and add
 * time from the custom-content JSON and checks the target device and freshness against PushInfo.
 * It then broadcasts, raises the unread count and posts a status-bar notification. Unlike the GCM
 * path, the unread count is updated here, and sendNotification only builds the tap intent before
 * settingNotification posts it. The fields are shared across these steps and must be filled by
 * onTextMessage first; the other SDK callbacks do nothing.
 */
package com.garvelio.poohar.push.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.garvelio.poohar.R;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.push.PushDetailActivity;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.util.AppUtil;
import com.garvelio.poohar.util.TimeUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class XingeReceiver extends XGPushBaseReceiver {

    // 推送的数据
    private String pushTitle, customContent;
    private PushInfo pushInfo;

    /**
     * These start as empty strings. A key that is missing or null in the JSON leaves its field at
     * the current value, which on a reused receiver is the previous message's.
     */
    private String pushID = "";
    private String aroID = "";
    private String addTime = "";
    private String selectTime = "";
    private String pushDeviceID = "";
    private String currentDeviceID = "";

    /**
     * 收到透传消息时，解析自定义内容并在状态栏显示通知
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        pushTitle = message.getTitle();
        customContent = message.getCustomContent();
        // Null or empty custom content skips parsing, and a JSONException is only logged; in both
        // cases handling continues with whatever the fields already hold.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("pushID")) {
                    pushID = obj.getString("pushID");
                }
                if (!obj.isNull("aroID")) {
                    aroID = obj.getString("aroID");
                }
                if (!obj.isNull("addTime")) {
                    addTime = TimeUtil.getTimeFormat(obj.getString("addTime"));
                }
                if (!obj.isNull("deviceID")) {
                    pushDeviceID = obj.getString("deviceID");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pushInfo = new PushInfo(context);
        selectTime = pushInfo.getSelectTime();
        currentDeviceID = pushInfo.getDeviceID();
        // Only messages whose deviceID equals the stored device ID are handled; TextUtils.equals
        // also treats two nulls as a match.
        if (TextUtils.equals(pushDeviceID, currentDeviceID)) {
            // 推送的设备与当前设备相同时才处理
            if (!selectTime.isEmpty()) {
                // A message counts as new when no selectTime is stored or when
                // TimeUtil.compareTime(addTime, selectTime) returns false. Only then is the
                // broadcast sent and the unread count raised; the notification below is posted
                // either way.
                if (!TimeUtil.compareTime(addTime, selectTime)) { // 推送的时间比选择的时间晚，是一条新数据
                    // 更新推送界面以及设备界面
                    Intent intent = new Intent("NEWPUSHBROADCAST");
                    context.sendBroadcast(intent);
                    // 保存未读消息数量
                    pushInfo.saveUnReadCount(pushInfo.getUnReadCount() + 1);
                }
            } else { // 等于空
                // 更新推送界面以及设备界面
                Intent intent = new Intent("NEWPUSHBROADCAST");
                context.sendBroadcast(intent);
                // 保存未读消息数量
                pushInfo.saveUnReadCount(pushInfo.getUnReadCount() + 1);
            }
            // 将通知显示在状态栏
            sendNotification(context);
        }
    }

    /**
     * Notifications built by the SDK itself need no handling here; this receiver posts its own
     * from onTextMessage.
     */
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    }

    /**
     * 注册设备的回调
     */
    @Override
    public void onRegisterResult(Context arg0, int arg1, XGPushRegisterResult arg2) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context arg0, int arg1, String arg2) {
    }

    @Override
    public void onDeleteTagResult(Context arg0, int arg1, String arg2) {
    }

    /**
     * 应用没有运行时点击通知打开扫描界面，否则打开推送详细界面
     */
    private void sendNotification(Context context) {
        Intent intent;
        if (!AppUtil.isAppRunning(context, "com.garvelio.poohar")) {// poohar进程没有运行
            intent = new Intent(context, ScanActivity.class);
        } else {
            intent = new Intent(context, PushDetailActivity.class);
        }
        intent.putExtra("PUSH_ID", pushID);
        intent.putExtra("ARO_ID", aroID);
        intent.putExtra("FROM_ACTIVITY", "Notification"); // 表示点击通知得到详细推送界面
        settingNotification(context, intent);
    }

    /**
     * 设置通知栏
     */
    private void settingNotification(Context context, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // rewrite the extras of notifications still showing.
        PendingIntent contentIntent = PendingIntent.getActivity(context, UUID.randomUUID()
                .hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The title is the app name and the text is the message title; on API 21 and above the
        // small icon is swapped for push_icon.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getText(R.string.app_name)).setContentText(pushTitle)
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND);
        if (Build.VERSION.SDK_INT >= 21) {
            mBuilder.setSmallIcon(R.drawable.push_icon);
        }
        mBuilder.setContentIntent(contentIntent);
        // The saved counter serves as the notification ID and is advanced after use. Saving 49
        // triggers a reset to 1, so IDs stay within 1 to 48 and later notifications replace
        // earlier ones.
        mNotificationManager.notify(pushInfo.getNotificationNum(), mBuilder.getNotification());
        pushInfo.saveNotificationNum(pushInfo.getNotificationNum() + 1);
        if (pushInfo.getNotificationNum() > 48) {
            pushInfo.saveNotificationNum(1);
        }
    }

}
