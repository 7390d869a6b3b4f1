/*
 * Fetches a key from the URL held in the get_stanlly_key_url string resource, then passes the link
 * with the key appended to a dialog on the scan screen instead of opening it. The constructor
 * supplies the context used to read that URL. The caller sets linkAddress, snsMessage and activity
 * before execute, and linkBar optionally. linkBar is disabled while the request runs and
 * re-enabled when it finishes.
 */
package com.garvelio.poohar.stanlly;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garvelio.poohar.R;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.scan.ui.LinkBar;

import org.json.JSONObject;

public class ScanGetStanllyKeyTask extends AsyncTask<Void, Void, String> {

    private StanllyJsonLoader stanllyJsonLoader;

    private Context context;
    private String getStanllyJsonUrl;

    public String linkAddress;

    public String openLinkMode;

    public String snsMessage;

    public ScanActivity activity;

    public LinkBar linkBar;

    public ScanGetStanllyKeyTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (linkBar != null) {
            linkBar.canNotClick();
        }

        stanllyJsonLoader = new StanllyJsonLoader();
        getStanllyJsonUrl = context.getString(R.string.get_stanlly_key_url);
    }

    @Override
    protected String doInBackground(Void... arg0) {

        // A failed or unparsable response yields an empty key, so the dialog still opens with the
        // bare link.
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

        if (linkBar != null) {
            linkBar.canClick();
        }

        String stanllyParam = "";
        // Separator choice with key K: "x.com?a=1" becomes "x.com?a=1&key=K" and "x.com" becomes
        // "x.com?key=K".
        if (!TextUtils.isEmpty(result)) {

            if (linkAddress.contains("?")) {
                stanllyParam = "&key=" + result;
            } else {
                stanllyParam = "?key=" + result;
            }

        }

        // Whether linkBar was set picks the dialog: showWebLinkNotExitAroDialog with a link bar,
        // showWebLinkDialog without one. Both receive the same link and snsMessage.
        if (linkBar != null) {
            activity.scanDialogSession.showWebLinkNotExitAroDialog(linkAddress + stanllyParam, snsMessage);
        } else {
            activity.scanDialogSession.showWebLinkDialog(linkAddress + stanllyParam, snsMessage);
        }
    }

    @Override
    protected void onCancelled() {
        // Stops the loader's fetch; the null check covers a cancel that arrives before
        // onPreExecute ran.
        if (stanllyJsonLoader != null) {
            stanllyJsonLoader.cancel();
        }
        super.onCancelled();
    }
}
