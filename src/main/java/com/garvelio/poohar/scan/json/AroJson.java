/*
 * Parses a JSON reply into an AroInfo by descending through three levels: the top object, its
 * "aroInfo" entry, and, when that entry's status is "1", its "result" entry. Each level is read
 * with optString and parsed again with new JSONObject, so the value may be a nested object or a
 * string containing JSON. Any missing, empty or unparseable level leaves the result null.
 */
package com.garvelio.poohar.scan.json;

import android.text.TextUtils;

import com.garvelio.poohar.entity.AroInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * aro 的json数据解析类
 */
public class AroJson {
    /**
     * Returns null for empty input, malformed JSON, a missing aroInfo or result, or a status other
     * than "1".
     */
    public static AroInfo getAroInfo(String aroJsonStrig) {
        AroInfo aroInfo =null;
        if (!TextUtils.isEmpty(aroJsonStrig)) {
            JSONObject aroJO = null;
            try {
                // A parse error is only logged; aroJO stays null and the method falls through to
                // return null.
                aroJO = new JSONObject(aroJsonStrig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (aroJO != null) {
                // optString yields "" for an absent key, which the isEmpty check then rejects.
                String aroInfoString = aroJO.optString("aroInfo");
                if(!TextUtils.isEmpty(aroInfoString)){
                    JSONObject aroInfoJO =null;
                    try {
                        aroInfoJO = new JSONObject(aroInfoString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(aroInfoJO!=null){
                        String statusString = aroInfoJO.optString("status");
                        if(!TextUtils.isEmpty(statusString)){
                            //status值为1，返回aro信息
                            if(TextUtils.equals(statusString, "1")){
                                // Only the exact string "1" reaches this point; a status such as
                                // "0" returns null.
                                String resultString = aroInfoJO.optString("result");
                                if(!TextUtils.isEmpty(resultString)){
                                    JSONObject resultJO = null;
                                    try {
                                        resultJO= new JSONObject(resultString);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if(resultJO!=null){
                                        // Every field is read with an opt method, so a missing key
                                        // becomes "" rather than throwing.
                                        aroInfo = new AroInfo();
                                        aroInfo.aroId= resultJO.optString("aro_id");
                                        aroInfo.aroName=resultJO.optString("aro_name");
                                        aroInfo.aroType=resultJO.optString("aro_type");
                                        aroInfo.aroURL = resultJO.optString("aro_path");
                                        aroInfo.thumbnailURL=resultJO.optString("cover_play_file");
                                        aroInfo.duration=resultJO.optString("duration");
                                        aroInfo.linkMessage=resultJO.optString("linkmessage");
                                        aroInfo.linkAddress=resultJO.optString("linkaddress");
                                        aroInfo.snsMessage=resultJO.optString("snsmessage");
                                        aroInfo.comment=resultJO.optString("comment");
                                        aroInfo.releaseTo=resultJO.optString("release_to");
                                        aroInfo.updateTime=resultJO.optString("upd_time");
                                        aroInfo.isPublic=resultJO.optString("isPublic");
                                        // optInt gives 0 when "transparent" is missing or not
                                        // numeric; a numeric string is converted.
                                        aroInfo.isTransparent=resultJO.optInt("transparent");
                                        aroInfo.displayText= resultJO.optString("displayText");
                                        aroInfo.album=resultJO.optString("album");
                                        aroInfo.artist=resultJO.optString("artist");
                                        aroInfo.songName=resultJO.optString("songName");
                                        aroInfo.sendTime=resultJO.optString("sendTime");
                                        aroInfo.displayText=resultJO.optString("displayText");
                                        aroInfo.isSaveHistory = resultJO.optString("history");
                                        aroInfo.openLinkMode = resultJO.optString("link_open");
                                        // aro_names holds the comma-separated image list that
                                        // DownloadPluralImageTask splits and appends to the
                                        // aro_path directory.
                                        aroInfo.imageNames=resultJO.optString("aro_names");

                                        aroInfo.bownow=resultJO.optString("bownow");
                                        aroInfo.gps=resultJO.optString("gps");
                                        aroInfo.stanlly=resultJO.optString("stanlly");
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        // Either a fully populated AroInfo or null; no partially filled object is returned.
        return aroInfo;
    }
}
