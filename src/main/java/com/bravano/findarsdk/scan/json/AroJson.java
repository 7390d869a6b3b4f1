/*
 * Turns a server response string into an AroInfo, or null. The response is unpacked in three
 * nested layers: the outer object's "aroInfo" field; inside that, a "status" that must be "1" and
 * a "result" field; and inside "result", the ARO fields, copied one by one. An empty layer,
 * unparseable JSON or a status other than "1" ends the walk, and the method returns null. Parse
 * errors are only printed, never thrown.
 */
package com.bravano.findarsdk.scan.json;

import android.text.TextUtils;

import com.bravano.findarsdk.entity.AroInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析Aro信息
 *
 */
public class AroJson {

    /**
     * For example, {"aroInfo":{"status":"1","result":{"aro_id":"5"}}} yields an AroInfo with aroId
     * "5". An empty or null string returns null at once.
     */
    public static AroInfo getAroInfo(String result) {
        AroInfo aroInfo = null;
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                // optString returns "" when the key is missing, and for a nested object it returns
                // that object's JSON text. The re-parse that follows therefore accepts both an
                // embedded object and a string holding JSON.
                String infoStr = jsonObject.optString("aroInfo");
                if (!TextUtils.isEmpty(infoStr)) {
                    JSONObject infoJson = null;
                    try {
                        infoJson = new JSONObject(infoStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (infoJson != null) {
                        String status = infoJson.optString("status");
                        // A numeric 1 also passes, because optString renders it as "1"; any other
                        // status leaves the method returning null.
                        if (!TextUtils.isEmpty(status) && TextUtils.equals(status, "1")) {
                            String resultStr = infoJson.optString("result");
                            if (!TextUtils.isEmpty(resultStr)) {
                                JSONObject resultJson = null;
                                try {
                                    resultJson = new JSONObject(resultStr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // From here an AroInfo is always returned, and absent keys leave
                                // its string fields as "" rather than null.
                                if (resultJson != null) {
                                    aroInfo = new AroInfo();
                                    aroInfo.aroId = resultJson.optString("aro_id");
                                    aroInfo.aroName = resultJson.optString("aro_name");
                                    aroInfo.aroType = resultJson.optString("aro_type");
                                    // Several JSON keys differ from the field names: aro_path
                                    // fills aroURL and cover_play_file fills thumbnailURL.
                                    aroInfo.aroURL = resultJson.optString("aro_path");
                                    aroInfo.thumbnailURL = resultJson.optString("cover_play_file");
                                    aroInfo.duration = resultJson.optString("duration");
                                    aroInfo.linkMessage = resultJson.optString("linkmessage");
                                    aroInfo.linkAddress = resultJson.optString("linkaddress");
                                    aroInfo.snsMessage = resultJson.optString("snsmessage");
                                    aroInfo.comment = resultJson.optString("comment");
                                    aroInfo.releaseTo = resultJson.optString("release_to");
                                    aroInfo.updateTime = resultJson.optString("upd_time");
                                    aroInfo.isPublic = resultJson.optString("isPublic");
                                    // transparent is read with optInt, so a missing or non-numeric
                                    // value gives 0, while a numeric string such as "1" is
                                    // converted to 1.
                                    aroInfo.isTransparent = resultJson.optInt("transparent");
                                    aroInfo.displayText = resultJson.optString("displayText");
                                    aroInfo.album = resultJson.optString("album");
                                    aroInfo.artist = resultJson.optString("artist");
                                    aroInfo.songName = resultJson.optString("songName");
                                    aroInfo.sendTime = resultJson.optString("sendTime");
                                    aroInfo.displayText = resultJson.optString("displayText");
                                    // history fills isSaveHistory and link_open fills
                                    // openLinkMode, and both are kept as strings.
                                    aroInfo.isSaveHistory = resultJson.optString("history");
                                    aroInfo.openLinkMode = resultJson.optString("link_open");
                                    // aro_names fills imageNames, and each field from here to the
                                    // end of the block is also read with optString.
                                    aroInfo.imageNames = resultJson.optString("aro_names");
                                    aroInfo.bownow = resultJson.optString("bownow");
                                    aroInfo.gps = resultJson.optString("gps");
                                    aroInfo.stanlly = resultJson.optString("stanlly");
                                    aroInfo.magnification = resultJson.optString("magnification");
                                    aroInfo.audioFile = resultJson.optString("audio_file");
                                    aroInfo.maxAudioTime = resultJson.optString("max_audio_time");
                                    aroInfo.audio_upload_path = resultJson.optString("audio_upload_path");
                                    aroInfo.customMade = resultJson.optString("custom_made");
                                    aroInfo.user_id = resultJson.optString("user_id");
                                }
                            }
                        }
                    }
                }
            }
        }
        return aroInfo;
    }
}
