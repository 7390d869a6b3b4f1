/*
 * Builds a full-screen view of one stored snapshot file, named by the SNAOSHOT_NAME extra, with
 * the same bottom-bar navigation as the content detail screens. onCreate sets up HistoryImageView
 * and then routes every touch on it twice: to a gesture detector for double taps, and to the
 * view's own handlers for drag and pinch. Sharing sends the snapshot file with the SNS text. The
 * isShare flag is set on click and cleared in onResume, which stops a second chooser from opening.
 * The link button depends on the optional aro_info extra and stays hidden when that content or its
 * link is missing.
 */
package com.garvelio.poohar.history.detail;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.history.ui.HistoryImageView;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.setting.mobile.MobileSettingActivity;
import com.garvelio.poohar.setting.pad.PadSettingActivity;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.util.ShareUtil;
import com.garvelio.poohar.util.StatiaUtil;

/**
 * Shows one snapshot in HistoryImageView (drag, pinch and double-tap zoom), with share and the
 * link of the content it was taken of.
 */
public class SnapshotHistoryDetailActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener {

    private AppApplication application;
    private HistoryImageView imageView;
    private BottomBar bottomBar;
    private ImageButton linkButton;
    private AroInfo aroInfo;
    /**
     * Full path of the snapshot file, used both for display and for sharing.
     */
    private String imageFilePath;
    /**
     * Optional SNS text from the intent; may be null.
     */
    private String snsMessage;
    private boolean isShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snapshot_history_detail);
        application = (AppApplication) getApplication();
        Intent intent = getIntent();
        String snapshotName = intent.getStringExtra("SNAOSHOT_NAME");
        // The snapshot name both titles the screen and locates its file through AppFileUtil.
        imageFilePath = AppFileUtil.getSnapshotPath(snapshotName);
        // May be null; the link button checks for that below.
        aroInfo = intent.getParcelableExtra("aro_info");
        snsMessage = intent.getStringExtra("SNS_MESSAGE");

        ((TextView) findViewById(R.id.tv_media_name)).setText(snapshotName);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        bottomBar.onBottonBarClickListener = this;
        imageView = (HistoryImageView) findViewById(R.id.image_view);
        // The view gets the activity and the file path before init runs.
        imageView.setActivity(this);
        imageView.setImageFilePath(imageFilePath);
        imageView.init();
        // The detector handles only double taps and hands them to the view.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return imageView.onDoubleTap(e);
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each event goes to the detector first so it can spot a double tap, then to the
                // matching handler below; the detector's return value is not used.
                gestureDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        imageView.onActionDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        imageView.onActionMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        imageView.onActionUp(event);
                        break;
                    // A second finger going down or up arrives as a pointer action, which is how a
                    // pinch starts and ends.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        imageView.onPointerDown(event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        imageView.onPointerUp(event);
                        break;
                    // Other actions, such as ACTION_CANCEL, are ignored.
                    default:
                        break;
                }
                // Consuming every event keeps the move and up events of the gesture coming to this
                // listener.
                return true;
            }
        });

        findViewById(R.id.ib_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onResume clears the flag when the user comes back from the chooser
                if (!isShare) {
                    isShare = true;
                    application.sendSceenName(getString(R.string.screen_name_share));
                    // A null or empty SNS text is sent as an empty string along with the image
                    // file.
                    ShareUtil.shareTextAndImage(SnapshotHistoryDetailActivity.this,
                            TextUtils.isEmpty(snsMessage) ? "" : snsMessage, imageFilePath);
                }
            }
        });
        // The link is the one of the content the snapshot was taken of, when it is still stored.
        linkButton = (ImageButton) findViewById(R.id.link_button);
        // Shown only for a non-null aroInfo with a non-empty link, so the click handler below can
        // read aroInfo.linkAddress without checks.
        linkButton.setVisibility(aroInfo != null && !TextUtils.isEmpty(aroInfo.linkAddress) ? View.VISIBLE : View.GONE);
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as the content detail screens: ActiBook links open that app or
                // Google Play, and other links go through openLinkAddress.
                if (StatiaUtil.isActiBook(aroInfo.linkAddress)) {
                    if (StatiaUtil.isActiBookInstalled(SnapshotHistoryDetailActivity.this)) {
                        StatiaUtil.openActiBook(SnapshotHistoryDetailActivity.this, aroInfo.linkAddress);
                    } else {
                        StatiaUtil.openGooglePlay(SnapshotHistoryDetailActivity.this);
                    }
                } else {
                    StatiaUtil.openLinkAddress(SnapshotHistoryDetailActivity.this, aroInfo,
                            StatiaUtil.getLinkAddress(aroInfo), linkButton);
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

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a fixed screen name, unlike the content details, which take theirs from an
        // overridable method.
        application.sendSceenName(getString(R.string.screen_name_image_full_screen));
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomBar.setHistoryBtnLight();
        isShare = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles the configuration change itself and is
        // not recreated; the view is told so it can react to the new configuration.
        imageView.onConfigurationChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the teardown of the image to the view once the activity is destroyed.
        imageView.clear();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickHistoryBtn() {
        // Unlike the content details, the history button here always just finishes and sets no
        // result.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickScanBtn() {
        // Result code 101 reaches the starting activity only from the scan, news and setting
        // buttons.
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
        // Opens the push list on top, keeping this screen and setting no result.
        Intent intent = new Intent();
        intent.setClass(this, PushListActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
