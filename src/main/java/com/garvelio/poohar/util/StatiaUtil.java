/*
 * Decides where a link should open and opens it. A link may go to the external app in ACTIBOOK, to
 * the app's own WebViewActivity, to an external browser, or through HistoryGetStanllyKeyTask.
 * Links whose lowercase form starts with ACTIBOOK_PREFIX are sent to that app; otherwise
 * openLinkAddress uses isStanlly to choose the background task, or else uses the model's
 * openLinkMode. getLinkAddress prepares a link before it is opened by adding marker query
 * parameters. When the external app is missing, openGooglePlay tries the store's market URI and
 * falls back to the web page.
 */
package com.garvelio.poohar.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.WebViewActivity;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.stanlly.HistoryGetStanllyKeyTask;

import java.util.Locale;
import java.util.concurrent.Executors;

public class StatiaUtil {

    public static final String ACTIBOOK = "com.startialab.actibook";
    public static final String ACTIBOOK_PREFIX = "actibook:///";
    public static final String ACTIBOOK_URL = "https://play.google.com/store/apps/details?id=com.startialab.actibook";
    public static final String ACTIBOOK_MARKET_URL = "market://details?id=com.startialab.actibook";
    public static final String ErrorACTIBOOK_PREFIX = "actibook://";

    /**
     * 判断是否打开活分册
     * 
     * @param linkAddress 链接地址
     * @return true-打开活分册 false-不打开
     */
    public static boolean isActiBook(String linkAddress) {
        // Lowercases first, so the prefix matches in any letter case.
        return linkAddress.toLowerCase().startsWith(ACTIBOOK_PREFIX);
    }

    /**
     * 判断是否打开活分册
     * 
     * @param linkAddress 链接地址
     * @return true-打开活分册 false-不打开
     */
    public static boolean isErrorActiBook(String linkAddress) {
        return linkAddress.toLowerCase().startsWith(ErrorACTIBOOK_PREFIX);
    }

    /**
     * 打开活分册
     *
     * @param context 应用Context
     */
    public static void openActiBook(Context context, String linkAddress) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Turns the HTML-escaped "&amp;" back into "&" by dropping "amp;"; any other literal
        // "amp;" is changed too.
        linkAddress = linkAddress.replaceAll("amp;", "&");
        intent.setData(Uri.parse("actibook:///" + linkAddress.substring(ACTIBOOK_PREFIX.length())));
        // A new task is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开GooglePlay下载活分册
     *
     * @param context 应用Context
     */
    public static void openGooglePlay(Context context) {
        Toast.makeText(context, context.getString(R.string.entrance_google_web), Toast.LENGTH_LONG).show();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ACTIBOOK_MARKET_URL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ACTIBOOK_URL));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        }
    }

    public static boolean isActiBookInstalled(Context context) {
        return PackageUtil.isAvailable(context, ACTIBOOK);
    }

    public static String getLinkAddress(AroInfo model) {
        // Only links whose bownow flag is "1" are changed; all other links come back as stored.
        if (!TextUtils.equals(model.bownow, "1")) {
            return model.linkAddress;
        }

        if (isActiBook(model.linkAddress)) {
            return model.linkAddress;
        }

        // Without a marker id or a link there is nothing to add, so the link is returned
        // unchanged.
        if (TextUtils.isEmpty(model.markerId)|| TextUtils.isEmpty(model.linkAddress)) {
            return model.linkAddress;
        }

        return model.linkAddress.contains("?") ? model.linkAddress +"&joinproduct=cocoar&markerID=" + model.markerId : model.linkAddress + "?joinproduct=cocoar&markerID=" + model.markerId;
    }

    public static Boolean isStanlly(Context context, String stanlly, String linkAddress) {
        SettingInfo settingInfo = new SettingInfo(context);
        // All three must hold: the stored database setting equals Locale.JAPANESE's language code
        // "ja", the stanlly flag is "1", and the link contains the keyword from string resources.
        return TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage()) && TextUtils.equals(stanlly, "1") && linkAddress.contains(context.getString(R.string.stanlly_url_key_word));
    }

    public static void openLinkAddress(Activity activity, AroInfo model, String linkAddress, View linkTV) {
        if (StatiaUtil.isStanlly(activity, model.stanlly, linkAddress)) {
            HistoryGetStanllyKeyTask historyGetStanllyKeyTask = new HistoryGetStanllyKeyTask();
            historyGetStanllyKeyTask.activity = activity;
            historyGetStanllyKeyTask.aroInfo = model;
            historyGetStanllyKeyTask.linkAddress = linkAddress;
            historyGetStanllyKeyTask.snsMessage = model.snsMessage;
            historyGetStanllyKeyTask.openLinkMode = model.openLinkMode;
            historyGetStanllyKeyTask.linkView = linkTV;
            // Each call runs the task on its own new single-thread executor, so the key lookup
            // happens off the calling thread.
            historyGetStanllyKeyTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        } else {
            // in-app web view
            if (TextUtils.equals("0", model.openLinkMode)) {
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("link_address", linkAddress);
                intent.putExtra("SNS_MESSAGE", model.snsMessage);
                activity.startActivityForResult(intent, 4);
            } else {
                // external browser
                try {
                    String urlPrefix = "";
                    if (StatiaUtil.isErrorActiBook(model.linkAddress)) {
                        urlPrefix = "https://" + model.linkAddress;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(linkAddress);
                    intent.setData(content_url);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://" + model.linkAddress));
                    activity.startActivity(intent);
                }
            }
        }
    }

}
