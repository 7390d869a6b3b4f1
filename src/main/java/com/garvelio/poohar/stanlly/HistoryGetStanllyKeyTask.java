/*
 * Fetches a key from the URL held in the get_stanlly_key_url string resource, then opens aroInfo's
 * link through a VIEW intent with that key appended as a query parameter. The caller fills the
 * public fields before execute: activity and aroInfo are required and linkView is optional.
 * linkView is made unclickable while the request runs, so a second tap cannot start another
 * request. onPreExecute creates the loader that doInBackground uses, and onCancelled stops that
 * same loader.
 */
package com.garvelio.poohar.stanlly;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.garvelio.poohar.R;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.util.StatiaUtil;

import org.json.JSONObject;

public class HistoryGetStanllyKeyTask extends AsyncTask<Void, Void, String> {

    public StanllyJsonLoader stanllyJsonLoader;

    public String getStanllyJsonUrl;

    public Activity activity;

    public String linkAddress;

    public String openLinkMode;

    public String snsMessage;

    public View linkView;

    public AroInfo aroInfo;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (linkView != null) {
            linkView.setClickable(false);
        }

        stanllyJsonLoader = new StanllyJsonLoader();
        getStanllyJsonUrl = activity.getString(R.string.get_stanlly_key_url);
    }

    @Override
    protected String doInBackground(Void... arg0) {

        // Any failure here, including a null or non-JSON response, is caught below and leaves the
        // key empty rather than failing the task; optString also gives an empty key when "key" is
        // absent.
        String strJson = stanllyJsonLoader.getJasonString(getStanllyJsonUrl);

        String key = "";

        try {
            JSONObject jsonObject = new JSONObject(strJson);

            key = jsonObject.optString("key");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (linkView != null) {
            linkView.setClickable(true);
        }

        String stanllyParam = "";
        // An empty key adds nothing. Otherwise the separator depends on whether linkAddress
        // already holds a query: with key K, "a.com/p?x=1" gives "&key=K" and "a.com/p" gives
        // "?key=K".
        if (!TextUtils.isEmpty(result)) {

            if (linkAddress.contains("?")) {
                stanllyParam = "&key=" + result;
            } else {
                stanllyParam = "?key=" + result;
            }

        }

        try {
            String openLinkUrl = aroInfo.linkAddress;

            if (StatiaUtil.isErrorActiBook(openLinkUrl)) {
                openLinkUrl = "https://" + openLinkUrl;
            }

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // The opened address is built from openLinkUrl computed above.
            Uri content_url = Uri.parse(openLinkUrl + stanllyParam);
            intent.setData(content_url);
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://" + aroInfo.linkAddress + stanllyParam));
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCancelled() {
        // The null check covers a cancel that arrives before onPreExecute created the loader.
        if (stanllyJsonLoader != null) {
            stanllyJsonLoader.cancel();
        }
        super.onCancelled();
    }
}
