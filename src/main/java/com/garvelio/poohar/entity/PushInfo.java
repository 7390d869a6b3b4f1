/*
 * Builds server requests for push features and stores push-related settings in the default
 * SharedPreferences. The server base URL is chosen from the database language that SettingInfo
 * holds. The two request methods wrap item IDs, the stored device ID and that URL in a task handed
 * to this instance's TaskManager. The remaining methods are typed getters and setters over fixed
 * preference keys, each setter writing with commit. No method here reads the public fields.
 */
package com.garvelio.poohar.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garvelio.poohar.R;
import com.garvelio.poohar.push.task.DeleteAROTask;
import com.garvelio.poohar.push.task.SaveDeviceAROTask;
import com.garvelio.poohar.task.TaskManager;

import java.util.List;
import java.util.Locale;

public class PushInfo {
    private Context context;
    private SharedPreferences defaultSharedPreferences;
    /**
     * Each PushInfo creates its own TaskManager and SettingInfo, so tasks from two instances go to
     * separate managers.
     */
    private TaskManager taskManager;
    private SettingInfo settingInfo;

    public String pushId;
    public String aroId;
    public String status;
    public String addTime;
    public String selectTime;
    public String isNextPage;
    public String pushStatus;
    public String pushTitle;
    public String pushMessages;
    public String pushUpdateTime;
    public String aroTitle;
    public String allSendFlag;
    public String contentSendFlag;

    public PushInfo(Context context) {
        this.context = context;
        settingInfo = new SettingInfo(context);
        taskManager = new TaskManager();
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 推送配信一覧URLを取得する。
     *
     * @return 推送配信一覧URL
     */
    public String getPushHomeUrl() {
        String pushHomeUrl;
        // Compares against the language codes "ja" and "zh". Any other value, including null or an
        // empty string, falls through to the English URL.
        if (TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage())) {
            pushHomeUrl = context.getResources().getString(R.string.cocoar2_url_ja);
        } else if (TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            pushHomeUrl = context.getResources().getString(R.string.cocoar2_url_zh_rCN);
        } else {
            pushHomeUrl = context.getResources().getString(R.string.cocoar2_url_en);
        }

        return pushHomeUrl;
    }

    /**
     * 推送配信一覧URLを取得する(中国語の場合はelb用URL)。
     *
     * @return 推送配信一覧URL
     */
    public String getPushHomeUrlElb() {
        String pushHomeUrl;
        if (TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage())) {
            pushHomeUrl = context.getResources().getString(R.string.cocoar2_url_ja);
        } else if (TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            // Differs from getPushHomeUrl only here: the Chinese case returns the elb variant,
            // while Japanese and every other value map to the same URLs.
            pushHomeUrl = context.getResources().getString(R.string.cocoar2_url_zh_rCN_elb);
        } else {
            pushHomeUrl = context.getResources().getString(R.string.cocoar2_url_en);
        }

        return pushHomeUrl;
    }

    /**
     * 端末のAROIDとDeviceIdをサーバーに送信する。
     *
     * @param aroInfo    AroInfo対象
     */
    public void saveDeviceAroRequset(AroInfo aroInfo) {
        String aroId = aroInfo.aroId;
        // If no device ID has been saved yet, the request carries an empty string.
        String deviceId = this.getDeviceID();
        // Uses the non-elb URL even when the language is Chinese.
        String pushHomeUrl = getPushHomeUrl();
        SaveDeviceAROTask saveDeviceAROTask = new SaveDeviceAROTask(aroId, deviceId, pushHomeUrl);
        taskManager.addTask(saveDeviceAROTask);
    }

    /**
     * 削除した個体（アーロ）の情報をサーバーに送信する。
     *
     * @param deleteAroInfoList AroInfoListの対象
     */
    public void deleteAroRequest(List<AroInfo> deleteAroInfoList) {
        // Combines every ID into a single request instead of creating one task per item.
        String aroId = getAroIdsfromList(deleteAroInfoList);
        String deviceId = this.getDeviceID();
        String pushHomeUrl = getPushHomeUrl();
        DeleteAROTask deleteAROTask = new DeleteAROTask(aroId, deviceId, pushHomeUrl);
        taskManager.addTask(deleteAROTask);
    }

    /**
     * AROIDをカンマ区切りで連結する。
     *
     * @param deleteAroInfoList AroInfoListの対象
     * @return カンマ区切りのAROID
     */
    private String getAroIdsfromList(List<AroInfo> deleteAroInfoList) {
        StringBuffer sb = new StringBuffer();
        for (AroInfo aroInfo : deleteAroInfoList) {
            String aroId = aroInfo.aroId;
            sb.append(aroId).append(",");
        }
        // The list must not be empty, since with no items the buffer is empty and deleteCharAt(-1)
        // throws StringIndexOutOfBoundsException. Two items with IDs "a1" and "b2" give "a1,b2".
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();

    }

    /**
     * Get DeviceId.
     *
     * @return DeviceId
     */
    public String getDeviceID() {
        // Returns an empty string until saveDeviceID has stored a value.
        return defaultSharedPreferences.getString("DEVICE_ID", "");
    }

    /**
     * Save DeviceId.
     *
     * @param deviceId DeviceId
     */
    public void saveDeviceID(String deviceId) {
        defaultSharedPreferences.edit().putString("DEVICE_ID", deviceId).commit();
    }

    /**
     * Get history filter.
     *
     * @return history filter
     */
    public String getHistoryFilter() {
        return defaultSharedPreferences.getString("history_filter", "");
    }

    /**
     * Save history filter.
     *
     * @param isVisible history filter
     */
    public void saveHistoryFilter(String isVisible) {
        defaultSharedPreferences.edit().putString("history_filter", isVisible).commit();
    }

    /**
     * Get unread count for push.
     *
     * @return unReadCount
     */
    public int getUnReadCount() {
        return defaultSharedPreferences.getInt("unread_count", 0);
    }

    /**
     * Save unread count for push.
     *
     * @param unReadCount unread count
     */
    public void saveUnReadCount(int unReadCount) {
        defaultSharedPreferences.edit().putInt("unread_count", unReadCount).commit();
    }

    /**
     * Get selectTime.
     *
     * @return selectTime
     */
    public String getSelectTime() {
        return defaultSharedPreferences.getString("selectTime", "");
    }

    /**
     * Save selectTime.
     *
     * @param selectTime selectTime
     */
    public void saveSelectTime(String selectTime) {
        defaultSharedPreferences.edit().putString("selectTime", selectTime).commit();
    }

    /**
     * 全配信Flag。
     *
     * @return Flag
     */
    public boolean getAllPushSendFlag() {
        // Unset means true, so all-push sending counts as on until saveAllPushSendFlag(false) is
        // called.
        return defaultSharedPreferences.getBoolean("all_push_send_flag", true);
    }

    /**
     * 全配信Flag。
     *
     * @param isSend Flag
     */
    public void saveAllPushSendFlag(boolean isSend) {
        defaultSharedPreferences.edit().putBoolean("all_push_send_flag", isSend).commit();
    }
    
    public int getNotificationNum() {
    	// Defaults to 1, not 0, when nothing has been saved.
    	return defaultSharedPreferences.getInt("notification_num", 1);
    }
    
    public void saveNotificationNum(int num) {
    	defaultSharedPreferences.edit().putInt("notification_num", num).commit();
    }
}
