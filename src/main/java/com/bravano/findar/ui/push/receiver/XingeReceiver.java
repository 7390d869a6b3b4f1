/*
 * Handles text messages from the Tencent XG push SDK and ignores its other callbacks.
 * onTextMessage parses the message's custom JSON into instance fields and compares the payload's
 * device ID with the one stored through PushInfo. On a match it may broadcast an unread event and
 * bump the stored unread count, then it always posts a system notification that opens an activity
 * with the push and ARO IDs. The fields keep their values between calls on the same instance, so a
 * key missing from the payload leaves the earlier value in place.
 */
package com.bravano.findar.ui.push.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bravano.findar.R;
import com.bravano.findar.entity.PushInfo;
import com.bravano.findar.ui.push.PushDetailActivity;
import com.bravano.findar.ui.scan.MainActivity;
import com.bravano.findar.util.AppUtil;
import com.bravano.findar.util.TimeUtil;
import com.bravano.findarsdk.util.LogUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class XingeReceiver extends XGPushBaseReceiver {
    /**
     * Used as the notification's content text; the app name is used as the title.
     */
    private String pushTitle;
    private String customContent;
    /**
     * These default to empty strings and are overwritten only when the payload carries a non-null
     * value for the key.
     */
    private String pushID = "";
    private String aroID = "";
    private String addTime = "";
    private String selectTime = "";
    private String pushDeviceID = "";
    private String currentDeviceID = "";

    /**
     * Created fresh in onTextMessage before sendNotification runs; settingNotification reads and
     * updates its notification counter.
     */
    private PushInfo pushInfo;

    /**
     * The SDK's other callbacks have empty bodies; only onTextMessage does any work.
     */
    @Override
    public void onDeleteTagResult(Context arg0, int arg1, String arg2) {
    }

    @Override
    public void onNotifactionClickedResult(Context arg0,
                                           XGPushClickedResult arg1) {
    }

    @Override
    public void onNotifactionShowedResult(Context arg0,
                                          XGPushShowedResult arg1) {
    }

    @Override
    public void onRegisterResult(Context arg0, int arg1,
                                 XGPushRegisterResult arg2) {
    }

    @Override
    public void onSetTagResult(Context arg0, int arg1, String arg2) {
    }

    @Override
    public void onUnregisterResult(Context arg0, int arg1) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        LogUtil.d("XingeReceiver", message.getTitle());
        LogUtil.d("XingeReceiver", message.getCustomContent());

        pushTitle = message.getTitle();
        customContent = message.getCustomContent();

        //字符串转换成对象
        if (customContent != null && customContent.length() != 0) {
            // A malformed payload is only printed, and the ID and time fields keep whatever they
            // already held.
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("pushID"))
                    pushID = obj.getString("pushID");
                if (!obj.isNull("aroID"))
                    aroID = obj.getString("aroID");
                // The time is reformatted by TimeUtil before it is compared with the stored
                // selectTime below.
                if (!obj.isNull("addTime"))
                    addTime = TimeUtil.getTimeFormat(obj.getString("addTime"));
                if (!obj.isNull("deviceID"))
                    pushDeviceID = obj.getString("deviceID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        pushInfo = new PushInfo(context);
        selectTime = pushInfo.getSelectTime();
        currentDeviceID = pushInfo.getDeviceID();

        //推送判断deviceID && 时间
        if(TextUtils.equals(pushDeviceID, currentDeviceID)){
            // The push counts as unread when no selectTime is stored or when compareTime(addTime,
            // selectTime) returns false. The notification below is posted for any device match,
            // whether or not this test passes.
            if(selectTime.isEmpty() || !TimeUtil.compareTime(addTime, selectTime)){
                //推送未读广播
                Intent intent = new Intent("NEWPUSHBROADCAST");
                // Receivers registered for the "NEWPUSHBROADCAST" action are told that a new
                // unread push arrived.
                context.sendBroadcast(intent);

                pushInfo.saveUnReadCount(pushInfo.getUnReadCount()+1);
            }

            //推送通知
            sendNotification(context);
        }
    }

    private void sendNotification(Context context){

        Intent intent;
        // If the app is not running, the tap opens MainActivity; otherwise it opens
        // PushDetailActivity directly. Both receive the same extras.
        if(!AppUtil.isAppRunning(context, context.getPackageName())) {
            intent = new Intent(context, MainActivity.class);
        }else {
            intent = new Intent(context, PushDetailActivity.class);
        }

        intent.putExtra("PUSH_ID", pushID);
        intent.putExtra("ARO_ID", aroID);
        intent.putExtra("FROM_ACTIVITY", "Notification");

        settingNotification(context, intent);
    }

    private void settingNotification(Context context, Intent intent){
        NotificationManager mNotificationManager =
                (NotificationManager)context. getSystemService(Context.NOTIFICATION_SERVICE);

        //pendingIntent
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //notification setting
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getText(R.string.app_name))
                        .setContentText(pushTitle)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.push_icon);
        }

        // The random request code gives each notification its own PendingIntent. With a fixed
        // code, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification that is
        // still shown.
        mBuilder.setContentIntent(resultPendingIntent);

        // The notification ID comes from a counter stored in PushInfo. A new notification that
        // reuses an ID replaces the one already shown under that ID.
        mNotificationManager.notify(pushInfo.getNotificationNum(), mBuilder.build());

        // The counter wraps. Posting with ID 48 saves 49, which is above 48, so it is reset to 1
        // and later pushes reuse the low IDs.
        pushInfo.saveNotificationNum(pushInfo.getNotificationNum()+1);

        if(pushInfo.getNotificationNum() > 48){
            pushInfo.saveNotificationNum(1);
        }
    }
}
