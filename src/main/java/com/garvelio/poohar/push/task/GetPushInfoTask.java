/*
 * Fetches one page of the push list and hands it to whichever of two list activities is set.
 * onPreExecute marks that activity as loading and, for page 1, shows the progress views.
 * doInBackground builds the query, reads the body over HttpURLConnection and parses it into
 * PushInfo objects plus list-wide flags. onPostExecute either signals an error through the
 * activity's handler or passes the items on. Page 1 initialises the list, and on the
 * PushListActivity path it also saves selectTime and starts an unread-count request. Later pages
 * only update the list.
 */
package com.garvelio.poohar.push.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.push.ContentPushListActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.util.TimeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPushInfoTask extends AsyncTask<Void, Void, Void> {
    /**
     * Page 1 is treated as the first page: it shows the progress views and initialises the list.
     * Any other value updates the list.
     */
    public int page;
    public int pageNum;
    public String pushHomeUrl = "";
    public String deviceId = "";
    public String aroId = "";
    /**
     * Sent in the request, then replaced by the server's selectTime when the response parses.
     */
    public String selectTime = "";

    /**
     * Must be set even when page is not 1, because onPostExecute hides it and the mask on every
     * path.
     */
    public ProgressBar progressBar;
    private AroDao aroDao;

    //界面
    public View pushListMask;
    /**
     * Only one of the two activities is expected to be set. onPostExecute checks pushListActivity
     * first.
     */
    public PushListActivity pushListActivity;
    public ContentPushListActivity contentPushListActivity;

    //推送列表Jason
    private String isNextPage = "";
    private String deviceSendFlag = "";
    private String contentSendFlag = "";

    //推送列表信息
    private PushInfo pushInfo;
    /**
     * Stays null when the fetch or the parse fails. onPostExecute uses this to choose the error
     * path.
     */
    private ArrayList<PushInfo> pushList;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (pushListActivity != null) {
            // isLoading stays true until onPostExecute, which stops overlapping page loads.
            pushListActivity.isLoading = true;
            aroDao = AroDao.getInstance(pushListActivity);
        }
        if (contentPushListActivity != null) {
            contentPushListActivity.isLoading = true;
            aroDao = AroDao.getInstance(contentPushListActivity);
        }

        if (page == 1) {
            //ProgressBar可见
            progressBar.setVisibility(View.VISIBLE);
            pushListMask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        String pushJason = "";
        // A null body becomes an empty string, which fails in new JSONObject, so pushList stays
        // null.
        String strJason = getPushJson();
        if (strJason != null) {
            pushJason = strJason;
        }

        //Jason变Activity赋值
        try {
            pushList = getPushInfoList(pushJason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //得到推送信息Jason
    private String getPushJson() {
        // None of the values are URL-encoded. An empty selectTime is sent as "selectTime=".
        String url = pushHomeUrl
                + "getPushList?"
                + "deviceId=" + deviceId
                + "&page=" + page
                + "&pageNum=" + pageNum
                + "&selectTime=" + selectTime
                + "&aroId=" + aroId
                + "&app=ar2"
                + "&version=802";

        Log.d("PushList:", url);

        return getJasonString(url);
    }

    /**
     * 服务器信息取得Jason信息
     */
    private String getJasonString(String strUrl) {
        //URL
        URL url = null;
        // A malformed URL is only printed, and the method then returns null.
        try {
            url = new URL(strUrl);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        if (url == null) return null;
        //Http Connection
        HttpURLConnection httpURLConnection = null;

        //返回Jason UTF-8
        String jasonStr = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader bufr = null;

        try {
            //Http Connection
            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

            httpURLConnection.setRequestMethod("GET");// 使用GET方法获取
            httpURLConnection.setRequestProperty("Content-length", "0");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setAllowUserInteraction(false);

            // Connection TimeOut
            httpURLConnection.setConnectTimeout(AppConstants.CONNECT_TIMEOUT);
            // Read TimeOut
            httpURLConnection.setReadTimeout(AppConstants.READ_TIMEOUT);
            httpURLConnection.connect();

            int status = httpURLConnection.getResponseCode();

            // Only 200 and 201 go on to read the body. Any other status returns null, and the
            // finally block still disconnects.
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    break;
                default:
                    return null;
            }

            //Read Jason
            is = httpURLConnection.getInputStream();
            isr = new InputStreamReader(is);
            bufr = new BufferedReader(isr);
            String line;
            StringBuilder jasonString = new StringBuilder();

            // readLine strips line endings, and each line gets a "\n" added back. A body "a\r\nb"
            // therefore becomes "a\nb\n", which does not affect the JSON.
            while ((line = bufr.readLine()) != null) {
                jasonString.append(line + "\n");
            }
            jasonStr = jasonString.toString();

        } catch (IOException e) {
            // On an I/O failure jasonStr is still null, so the caller treats the result as a
            // failed fetch.
            e.printStackTrace();
            showErrorDialog();
        } finally {
            // The connection is released and the three stream wrappers are closed one by one. Each
            // close has its own catch, so one failure does not skip the others.
            if (httpURLConnection != null) httpURLConnection.disconnect();
            if (bufr != null) {
                try {
                    bufr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return jasonStr;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    //Jason变Arraylist信息赋值
    private ArrayList<PushInfo> getPushInfoList(String pushJson) throws JSONException {
        //解析推送信息Jason到变量
        JSONObject pushInfoJO = new JSONObject(pushJson);
        // Missing keys become empty strings through optString, not errors.
        isNextPage = pushInfoJO.optString("isNextPage");
        deviceSendFlag = pushInfoJO.optString("deviceSendFlag");
        selectTime = pushInfoJO.optString("selectTime");

        //推送信息
        String strPushInfos = pushInfoJO.optString("pushlist");
        // The list value is read as text and then re-parsed. If "pushlist" is missing, the empty
        // string throws here, and pushList stays null.
        JSONArray aryPushInfo = new JSONArray(strPushInfos);
        ArrayList<PushInfo> pushInfoList = new ArrayList<>();
        for (int i = 0; i < aryPushInfo.length(); i++) {
            JSONObject jsonObj = aryPushInfo.getJSONObject(i);

            // Each item gets its own PushInfo, built with whichever activity is set as its
            // context.
            this.pushInfo = new PushInfo(pushListActivity != null ? pushListActivity : contentPushListActivity);
            this.pushInfo.aroId = jsonObj.optString("aroId");
            this.pushInfo.aroTitle = jsonObj.optString("aroName");
            this.pushInfo.pushId = jsonObj.optString("pushId");
            this.pushInfo.pushTitle = jsonObj.optString("title");
            this.pushInfo.pushStatus = jsonObj.optString("pushStatus");
            this.pushInfo.addTime = TimeUtil.getTimeFormat(jsonObj.optString("addTime"));
            this.pushInfo.pushUpdateTime = TimeUtil.getTimeFormat(jsonObj.optString("updateTime"));
            // This is overwritten on each item, so the last item's sendFlag is the one passed on.
            // An empty list leaves the previous value.
            contentSendFlag = jsonObj.optString("sendFlag");

            pushInfoList.add(this.pushInfo);
        }

        return pushInfoList;
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        progressBar.setVisibility(View.GONE);
        pushListMask.setVisibility(View.GONE);

        //画面设定
        if (pushList == null) {
            // Fetching or parsing failed: the screen shows its try-again dialog.
            (pushListActivity != null ? pushListActivity.handler : contentPushListActivity.handler).sendEmptyMessage(0);
        } else if (pushListActivity != null) {
            if (page == 1) {
                // This must run before saveSelectTime, because it assigns a fresh PushInfo to the
                // pushInfo field. With an empty list, that field would otherwise still be null on
                // the next line.
                getUnreadPushCount();
                pushInfo.saveSelectTime(selectTime);
                pushListActivity.initPushList(pushList, isNextPage, deviceSendFlag, selectTime);
            } else {
                // Pages after the first pass only the newly fetched items and the next-page flag.
                pushListActivity.udatePushList(pushList, isNextPage);
            }

            // isLoading is cleared only on these success branches. When pushList is null it is
            // left true.
            pushListActivity.isLoading = false;
        } else if (contentPushListActivity != null) {
            if (page == 1) {
                contentPushListActivity.initPushList(pushList, isNextPage, selectTime, deviceSendFlag, contentSendFlag);
            } else {
                contentPushListActivity.udatePushList(pushList, isNextPage);
            }

            contentPushListActivity.isLoading = false;
        }
    }

    /**
     * Called only from the PushListActivity branch, which is the only case where the task is
     * built.
     */
    private void getUnreadPushCount(){
        GetUnreadPushCountTask getUnreadPushCountTask = null;
        //Homepage请求的Server地址
        if(pushListActivity != null){
            pushInfo = new PushInfo(pushListActivity);
            String pushHomeUrl = pushInfo.getPushHomeUrl();
            String deviceId = pushInfo.getDeviceID();

            getUnreadPushCountTask = new GetUnreadPushCountTask(pushHomeUrl, deviceId, pushListActivity);
        }

        // The count request runs on its own new single-thread executor, separate from AsyncTask's
        // default one.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        getUnreadPushCountTask.executeOnExecutor(executorService);
    }

    private void showErrorDialog() {
    }
}
