/*
 * Builds a content detail screen from the AroInfo passed in the starting intent and handles the
 * bottom bar's navigation. onCreate sets the layout and reads the extras, then calls initViews
 * before load, so load can hand the views it found to the download task. getLayoutId, initViews,
 * load, getShareMessage and getScreenNameId are the steps subclasses override to show other kinds
 * of content, while the name, link, share and navigation stay shared. The isShare flag is shared
 * by every share button: a click sets it and onResume clears it. Each path that finishes the
 * screen also turns off the transition animation.
 */
package com.garvelio.poohar.history.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.history.task.DownloadHistoryImageTask;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.setting.mobile.MobileSettingActivity;
import com.garvelio.poohar.setting.pad.PadSettingActivity;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.util.DialogUtil;
import com.garvelio.poohar.util.ShareUtil;
import com.garvelio.poohar.util.StatiaUtil;
import com.garvelio.poohar.util.TextUtil;

/**
 * Shows one image content: its cover while DownloadHistoryImageTask loads the image, then the
 * image, with the content's name, link and share.
 */
public class ImageHistoryDetailActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener {

    protected AppApplication application;
    /**
     * The content shown, read from the "aro_info" extra; every view step reads it without a null
     * check.
     */
    protected AroInfo aroInfo;
    /**
     * True when the caller set IS_FROMSCANINFO; it changes what the history button does.
     */
    protected boolean isFromScanInfo;
    protected boolean isShare;
    protected ImageView imageView;
    protected RelativeLayout coverLayout;
    protected BottomBar bottomBar;
    private TextView contentLinkTV;
    /**
     * The load-failure dialog, non-null while it is showing.
     */
    private Dialog dialog;
    /**
     * Stays null in subclasses that override load without creating it.
     */
    private DownloadHistoryImageTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks views up by id, and every subclass layout
        // must contain the ids initViews uses.
        setContentView(getLayoutId());
        application = (AppApplication) getApplication();
        // getExtras is read without a null check, so the starting intent must carry extras that
        // include "aro_info".
        Bundle bundle = getIntent().getExtras();
        aroInfo = bundle.getParcelable("aro_info");
        isFromScanInfo = bundle.getBoolean("IS_FROMSCANINFO", false);
        initViews();
        // Runs after initViews, so imageView, coverLayout and bottomBar are already found when
        // load passes them on.
        load();
    }

    protected int getLayoutId() {
        return R.layout.image_history_detail;
    }

    /** Name, link, share and bottom bar, shared by the detail screens that extend this one. */
    protected void initViews() {
        imageView = (ImageView) findViewById(R.id.thum_image_view);
        coverLayout = (RelativeLayout) findViewById(R.id.cover_layout);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        // Bottom bar clicks come back to the onClick*Btn methods of this class.
        bottomBar.onBottonBarClickListener = this;
        ((TextView) findViewById(R.id.tv_media_name)).setText(aroInfo.aroName + "　");
        ((TextView) findViewById(R.id.tv_content_name)).setText(aroInfo.aroName);
        contentLinkTV = (TextView) findViewById(R.id.tv_content_link);
        // An empty or null link hides its label but keeps the label's space, since an INVISIBLE
        // view still takes layout room.
        if (TextUtils.isEmpty(aroInfo.linkAddress)) {
            findViewById(R.id.tv_content_link_title).setVisibility(View.INVISIBLE);
        } else {
            contentLinkTV.setText(TextUtil.encode(aroInfo.linkAddress));
        }
        contentLinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link text view stays clickable when there is no link, so an empty link has
                // to be ignored here.
                if (TextUtils.isEmpty(aroInfo.linkAddress)) {
                    return;
                }
                // Links that StatiaUtil marks as ActiBook links open in that app when it is
                // installed, or open Google Play when it is not; every other link goes through
                // openLinkAddress.
                if (StatiaUtil.isActiBook(aroInfo.linkAddress)) {
                    if (StatiaUtil.isActiBookInstalled(ImageHistoryDetailActivity.this)) {
                        StatiaUtil.openActiBook(ImageHistoryDetailActivity.this, aroInfo.linkAddress);
                    } else {
                        StatiaUtil.openGooglePlay(ImageHistoryDetailActivity.this);
                    }
                } else {
                    StatiaUtil.openLinkAddress(ImageHistoryDetailActivity.this, aroInfo,
                            StatiaUtil.getLinkAddress(aroInfo), contentLinkTV);
                }
            }
        });
        View shareLayout = findViewById(R.id.share_layout);
        // Sharing shows only when both isShare and isPublic are exactly "1"; TextUtils.equals
        // treats null as unequal, so a missing flag hides it.
        shareLayout.setVisibility(TextUtils.equals(aroInfo.isShare, "1") && TextUtils.equals(aroInfo.isPublic, "1")
                ? View.VISIBLE : View.GONE);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onResume clears the flag when the user comes back from the chooser
                if (!isShare) {
                    isShare = true;
                    application.sendSceenName(getString(R.string.screen_name_share));
                    ShareUtil.shareText(ImageHistoryDetailActivity.this, getShareMessage());
                }
            }
        });
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    protected void load() {
        // A new task is created each time load runs; onDestroy cancels it.
        task = new DownloadHistoryImageTask();
        task.setActivity(this);
        task.setAroInfo(aroInfo);
        task.setDisplayIV(imageView);
        task.setCoverLayout(coverLayout);
        task.execute();
    }

    /** The SNS text (or a full-width space) on the first line, then the content URL. */
    protected String getShareMessage() {
        // With snsMessage "Hi" and aroURL "x/y.png" the result is "Hi\r\nx/y.png"; with both empty
        // it is only the full-width space and the line break.
        String shareMessage = TextUtils.isEmpty(aroInfo.snsMessage) ? "　\r\n" : aroInfo.snsMessage + "\r\n";
        if (!TextUtils.isEmpty(aroInfo.aroURL)) {
            shareMessage += aroInfo.aroURL;
        }
        return shareMessage;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen name comes from the overridable getScreenNameId, so each subclass reports its
        // own.
        application.sendSceenName(getString(getScreenNameId()));
    }

    protected int getScreenNameId() {
        return R.string.screen_name_image_history_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lights the history tab again each time the screen comes back to the front.
        bottomBar.setHistoryBtnLight();
        isShare = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null in subclasses whose load does not create this task.
        if (task != null) {
            task.cancel(true);
        }
    }

    public void downLoadImageSucceed() {
        // The view was handed to the task in load, so it only has to be made visible here.
        imageView.setVisibility(View.VISIBLE);
    }

    public void downLoadImageFail() {
        // At most one failure dialog: a second failure while it shows is dropped.
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(this, null, getString(R.string.GET_ARO_DATA_ERROR),
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            dialog.dismiss();
                            // Clearing the field after OK lets a later failure show the dialog
                            // again.
                            dialog = null;
                        }
                    }, Color.WHITE);
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickHistoryBtn() {
        // Opens the history list only when arriving from scan info; otherwise finishing returns
        // to the history screen underneath.
        if (isFromScanInfo) {
            Intent intent = new Intent();
            intent.setClass(this, HistoryFragmentActivity.class);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickScanBtn() {
        // Result code 101 goes back to the starting activity; the scan, news and setting buttons
        // set it, while history and push do not.
        setResult(101);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickNewsBtn() {
        Intent intent = new Intent();
        intent.setClass(this, NewsActivity.class);
        startActivity(intent);
        setResult(101);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickSettingBtn() {
        Intent intent = new Intent();
        // deviceType 1 opens the mobile settings; any other value opens the pad settings.
        if (application.deviceType != 1) {
            intent.setClass(this, PadSettingActivity.class);
        } else {
            intent.setClass(this, MobileSettingActivity.class);
        }
        startActivity(intent);
        setResult(101);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickPushBtn() {
        // The push list opens on top, without finishing this screen or setting a result.
        Intent intent = new Intent();
        intent.setClass(this, PushListActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
