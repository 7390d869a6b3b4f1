/*
 * Shows one history item's 3D model in a GL surface view, with a link button and a bottom bar that
 * moves to other screens. onCreate reads the item and the screen density, then wires the views and
 * the dialog session. Each onResume starts a Load3DModelTask until one succeeds, and onStop
 * cancels a running one. The task reads loadBar and historyDialogSession from this activity. It
 * calls back into onLoad3DModelSucceed, showUnzipingBar and showParsingBar on the main thread.
 */
package com.garvelio.poohar.history.detail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.ar3d.RenderModel;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.history.ar3d.Static3DGLSurfaceView;
import com.garvelio.poohar.history.ar3d.Static3DRenderer;
import com.garvelio.poohar.history.ar3d.task.Load3DModelTask;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.setting.mobile.MobileSettingActivity;
import com.garvelio.poohar.setting.pad.PadSettingActivity;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.ui.LoadBar;
import com.garvelio.poohar.util.StatiaUtil;

public class Aro3DHistoryDetailActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener {

    private AppApplication application;
    private BottomBar bottomBar;
    private ImageButton linkButton;
    private TextView mediaNameTV;
    private RelativeLayout backRL;
    private Static3DGLSurfaceView static3DGLSurfaceView;
    private Static3DRenderer static3DRenderer;
    private AroInfo aroInfo;

    /**
     * Display density, read in initParams and passed to the renderer.
     */
    public float density;
    /**
     * Public because Load3DModelTask shows it, updates it and hides it.
     */
    public LoadBar loadBar;
    public HistoryDialogSession historyDialogSession;
    private Load3DModelTask task;
    /**
     * Set once a model has been rendered; after that, later resumes start no new load.
     */
    private boolean load3dModelsucceed;

    private SettingInfo settingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aro3d_history_detail);
        // initParams must run first, because initView needs density and setViews needs aroInfo.
        initParams();
        initView();
        setViews();
        setOnClickListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        application.sendSceenName(getResources().getString(
                R.string.screen_name_aro_history_detail));
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingInfo.updateLanguage();
        bottomBar.setHistoryBtnLight();
        load3dModel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calling onCancelled directly stops the helpers and deletes partial files at once.
        // cancel(true) then marks the task cancelled so onPostExecute will not run. Clearing the
        // field lets the next onResume start a fresh load.
        if (task != null) {
            task.onCancelled();
            task.cancel(true);
            task = null;
        }
    }

    private void load3dModel() {
        // Once a model has loaded, resuming keeps the rendered model and does not load again.
        // A load still running from before a pause is kept rather than started again.
        if (!load3dModelsucceed
                && (task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
            // Resets the bar text and progress left over from any earlier run before the new task
            // shows the bar.
            if (loadBar != null) {
                loadBar.setDownLoadBarText(getString(R.string.downloading));
                loadBar.updateProgress(0);
            }
            task = new Load3DModelTask(this);
            // aroInfo must be set before execute, since doInBackground reads it.
            task.aroInfo = aroInfo;
            task.execute();
        }
    }

    private void initParams() {
        application = (AppApplication) getApplication();
        settingInfo = new SettingInfo(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The item arrives as the "aro_info" parcelable in the launching intent's extras.
        aroInfo = bundle.getParcelable("aro_info");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;
    }

    private void initView() {
        backRL = (RelativeLayout) findViewById(R.id.rl_back);
        loadBar = (LoadBar) findViewById(R.id.load_Bar);
        linkButton = (ImageButton) findViewById(R.id.link_button);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        bottomBar.onBottonBarClickListener = this;
        mediaNameTV = (TextView) findViewById(R.id.tv_media_name);

        // The renderer gets the context and density before it is attached to the surface view.
        static3DRenderer = new Static3DRenderer();
        static3DRenderer.setContext(this);
        static3DRenderer.density = density;
        static3DGLSurfaceView = (Static3DGLSurfaceView) findViewById(R.id.glview_static_3d);
        static3DGLSurfaceView.setRenderer(static3DRenderer);
    }

    private void setViews() {
        mediaNameTV.setText(aroInfo.aroName + "　");
        historyDialogSession = new HistoryDialogSession();
        // Created in onCreate, before onResume builds a task, because the task's constructor reads
        // this field.
        historyDialogSession.setActivity(this);
    }

    private void setOnClickListener() {
        backRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        linkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Chooses among three actions. If isActiBook accepts the link, openActiBook is
                // used when isActiBookInstalled is true and openGooglePlay otherwise. Any other
                // link goes to openLinkAddress with the address from getLinkAddress.
                if (StatiaUtil.isActiBook(aroInfo.linkAddress)) {
                    if (StatiaUtil.isActiBookInstalled(Aro3DHistoryDetailActivity.this)) {
                        StatiaUtil.openActiBook(Aro3DHistoryDetailActivity.this, aroInfo.linkAddress);
                    } else {
                        StatiaUtil.openGooglePlay(Aro3DHistoryDetailActivity.this);
                    }
                } else {
                    StatiaUtil.openLinkAddress(Aro3DHistoryDetailActivity.this, aroInfo,
                            StatiaUtil.getLinkAddress(aroInfo), linkButton);
                }
            }
        });
    }

    //////////////////////下载3D模型成功调用//////////////////////

    public void onLoad3DModelSucceed(RenderModel renderModel) {
        load3dModelsucceed = true;
        // The link button appears only for items with a non-empty link address.
        if (!TextUtils.isEmpty(aroInfo.linkAddress)) {
            linkButton.setVisibility(View.VISIBLE);
        } else {
            linkButton.setVisibility(View.GONE);
        }
        // The model is handed to the renderer before initStatic3D runs.
        static3DRenderer.setRenderModel(renderModel);
        static3DRenderer.initStatic3D();
    }

    ////////////////////////////Bottom bar/////////////////////////////////////////////////////////

    @Override
    public void onClickHistoryBtn() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickScanBtn() {
        // Returns result 101 to the caller, then closes without a transition animation.
        setResult(101);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickNewsBtn() {
        // Opens NewsActivity and also closes this screen with result 101.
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
        // deviceType 1 selects MobileSettingActivity; any other value selects PadSettingActivity.
        if (application.deviceType != 1) {
            intent.setClass(Aro3DHistoryDetailActivity.this,
                    PadSettingActivity.class);
        } else {
            intent.setClass(Aro3DHistoryDetailActivity.this,
                    MobileSettingActivity.class);
        }
        startActivity(intent);
        setResult(101);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Reached through Load3DHandler when unzipping begins.
     */
    public void showUnzipingBar() {
        String unziping = getResources().getString(R.string.unziping);
        loadBar.setDownLoadBarText(unziping);
    }

    /**
     * Reached through Load3DHandler when parsing begins.
     */
    public void showParsingBar() {
        String parsing = getResources().getString(R.string.parsing);
        loadBar.setDownLoadBarText(parsing);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickPushBtn() {
        // Unlike the other bottom-bar actions, opening the push list leaves this screen open and
        // sets no result.
        Intent intent = new Intent();
        intent.setClass(this, PushListActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
