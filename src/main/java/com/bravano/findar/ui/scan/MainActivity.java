/*
 * Runs the app's main AR scan screen on top of the SDK's scan activity. It adds a bottom
 * navigation bar, push and device registration, location lookup, deep-link loading of an ARO, and
 * a "make" flow in which the user records a new audio take for a custom-made ARO. In that flow the
 * take is recorded as an mp3, previewed, uploaded to OSS with a server callback, and the returned
 * password is stored through greenDAO. The flags isMaking, isRecordingAudio, isSaveRecordingAudio
 * and isUpdating are shared by click handlers, the record timer, the upload callbacks and the
 * lifecycle methods, and together they decide what pause and back do. Deep links are read by
 * setScheme and only acted on by openScheme, which runs from onResume and onFARInitDone.
 */
package com.bravano.findar.ui.scan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.jason.recordlibrary.RecordListener;
import com.bravano.findar.R;
import com.bravano.findar.application.AppApplication;
import com.bravano.findar.dao.greendao.AudioCreation;
import com.bravano.findar.dao.greendao.AudioCreationDao;
import com.bravano.findar.entity.AppInfo;
import com.bravano.findar.entity.PushInfo;
import com.bravano.findar.entity.SettingInfo;
import com.bravano.findar.entity.UserInfo;
import com.bravano.findar.logservice.SendLogUtils;
import com.bravano.findar.net.entity.AudioInfo;
import com.bravano.findar.net.oss.OssService;
import com.bravano.findar.net.oss.UploadFile;
import com.bravano.findar.ui.WebViewActivity;
import com.bravano.findar.ui.history.HistoryFragmentActivity;
import com.bravano.findar.ui.history.detail.SnapshotDetailActivity;
import com.bravano.findar.ui.news.NewsActivity;
import com.bravano.findar.ui.push.PushDetailActivity;
import com.bravano.findar.ui.push.PushListActivity;
import com.bravano.findar.ui.push.task.GetUnreadPushCountTask;
import com.bravano.findar.ui.push.task.RegisterDeviceTask;
import com.bravano.findar.ui.setting.SettingActivity;
import com.bravano.findar.ui.tutorial.TutorialPagerActivity;
import com.bravano.findar.util.LocationUtil;
import com.bravano.findar.util.Mp3Recorder;
import com.bravano.findar.view.BottomBar;
import com.bravano.findarsdk.constants.FARSDK;
import com.bravano.findarsdk.entity.AroInfo;
import com.bravano.findarsdk.scan.FARScanActivity;
import com.bravano.findarsdk.scan.view.RecordedButton;
import com.bravano.findarsdk.util.AppFileUtil;
import com.bravano.findarsdk.util.DialogUtil;
import com.bravano.findarsdk.util.FARPermissionUtils;
import com.bravano.findarsdk.util.FileUtil;
import com.bravano.findarsdk.util.LogUtil;
import com.bravano.findarsdk.util.PackageUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scan screen that also receives bottom-bar clicks through the onClick*Btn methods further down.
 */
public class MainActivity extends FARScanActivity implements BottomBar.OnBottonBarClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private TextView mAppType;
    private RelativeLayout mScanRecordAudioLayout;
    private RelativeLayout mCustomLayout;
    private ImageView mScanMake;
    private ImageView mBackRecordAudio;
    private ImageView mAudioStart;
    private RecordedButton mAudioStop;
    private Button mAudioSubmit;
    private Button mAudioRepeat;
    private BottomBar mBottomBar;
    private ImageView mSplashBackground;
    private BottomBar.NewPushBroadcastReceiver newPushBroadcastReceiver;
    private ImageView mContentTutorial;
    private LinearLayout mPreviewGroup;
    private TextView mUpdateSuccessHint;
    /**
     * Filled from the launch extras in initParams and then overwritten by setScheme from the
     * current intent. onFARDownloadAroSuccess clears it after logging, so the next ARO is logged
     * as an ordinary scan.
     */
    private String from;
    private PushInfo pushInfo;
    private String pushID;
    private String aroID;
    /**
     * Replaced by a new single-thread executor each time a registration or unread-count task
     * starts, so it only holds the most recent one.
     */
    private ExecutorService executorService;
    private SettingInfo settingInfo;
    private UserInfo userInfo;
    private AppInfo appInfo;
    /**
     * Set once the first-run tutorial is launched, so a later onFARInitDone does not open it a
     * second time.
     */
    private boolean isShowingTutorial;
    /**
     * Pages of the content tutorial, shown in order as the user taps mContentTutorial;
     * currentTutorialPosition indexes into this array.
     */
    private int[] contentTutorialImage = new int[]{
            R.drawable.content_tutorial_1,
            R.drawable.content_tutorial_2,
            R.drawable.content_tutorial_3
    };

    /**
     * Must run before initView, because initView reads appInfo. When the intent has no extras,
     * from, pushID and aroID stay null. The default "" only applies when a key is missing from a
     * bundle that exists.
     */
    private void initParams() {
        settingInfo = new SettingInfo(context);
        pushInfo = new PushInfo(context);
        userInfo = new UserInfo(context);
        appInfo = new AppInfo(getApplicationContext());
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            from = bundle.getString("FROM_ACTIVITY", "");
            pushID = bundle.getString("PUSH_ID", "");
            aroID = bundle.getString("ARO_ID", "");
        }
        // Needs settingInfo, created above, because getUrlByLanguage reads the language setting
        // from it.
        settingInfo.setNewsUrl(getNewsUrl());
        isShowingTutorial = false;
        // Hands 40 * 1000 = 40000 to the base class as its record limit.
        setMaxRecordDuration(40 * 1000);
        com.bravano.findar.util.FileUtil.updateSnapshot();
    }

    private void initView() {
        // Inflated with no parent and handed to the base class as its custom overlay. Every
        // findViewById below looks inside this view.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_scan_custom, null);

        setFARCustomLayout(view);

        mAppType = (TextView) view.findViewById(R.id.scan_app_type);
        if ("production".equals("production")) {
            mAppType.setVisibility(View.GONE);
        } else {
            mAppType.setText(getString(R.string.app_name));
            mAppType.setVisibility(View.VISIBLE);
        }

        mScanRecordAudioLayout = (RelativeLayout) view.findViewById(R.id.scan_record_audio_group);
        mSplashBackground = (ImageView) view.findViewById(R.id.splash_background);
        mBackRecordAudio = (ImageView) view.findViewById(R.id.scan_back_record_audio);
        mAudioStart = (ImageView) view.findViewById(R.id.scan_btn_audio_start);
        mAudioStop = (RecordedButton) view.findViewById(R.id.scan_btn_audio_stop);
        mAudioSubmit = (Button) view.findViewById(R.id.scan_audio_submit);
        mAudioRepeat = (Button) view.findViewById(R.id.scan_audio_repeat);
        mUpdateSuccessHint = (TextView) view.findViewById(R.id.scan_update_success_hint);
        mContentTutorial = (ImageView) view.findViewById(R.id.iv_content_tutorial);
        mScanMake = (ImageView) view.findViewById(R.id.scan_make);
        mBottomBar = ((BottomBar) view.findViewById(R.id.scan_bottombar));
        mPreviewGroup = (LinearLayout) view.findViewById(R.id.ll_preview_group);

        // Bottom-bar taps arrive in onClickHistoryBtn, onClickSettingBtn, onClickPushBtn,
        // onClickNewsBtn and onClickScanBtn.
        mBottomBar.setOnBottonBarClickListener(this);

        // The splash image stays up until onFARInitDone hides it.
        if (appInfo.isFirstInstall()) {
            mSplashBackground.setVisibility(View.VISIBLE);
        }
    }

    private void initEventListener() {
        // The base class's album button leads to the same history screen as the bottom bar's
        // history button.
        setFARAlbumOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickHistoryBtn();
            }
        });

        mScanMake.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enterMakeMode();
            }
        });

        mAudioStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRecordAudio();
            }
        });

        mBackRecordAudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mAudioStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopRecorderAudio();
            }
        });

        mAudioSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This flag stays true until the success hint animation finishes or is stopped by a
                // pause, the upload fails, or the result arrives while paused. While it is set,
                // onBackPressed does nothing.
                isUpdating = true;
                mPreviewGroup.setVisibility(View.GONE);
                loadBar.setDownLoadBarText(getResources().getString(R.string.uploading));
                loadBar.setVisibility(View.VISIBLE);
                loadBar.setBackgroundResource(R.color.progress_bg);
                loadBar.setMax(100);
                loadBar.updateProgress(0);

                // Server callback for OSS: after the upload, the server at findar_url +
                // "ossCallBackForAudio" is posted a JSON body. OSS fills ${object} and ${size}
                // itself, and each ${x:...} entry is taken from callBackParamValue.
                HashMap<String, String> callBackParam = new HashMap<>(3);
                callBackParam.put("callbackUrl", context.getString(R.string.findar_url) + "ossCallBackForAudio");
                callBackParam.put("callbackBodyType", "application/json");
                callBackParam.put("callbackBody", "{\"file_path\":${object},\"size\":${size},\"device\":${x:device},\"aro_id\":${x:aro_id},\"file_name\":${x:file_name}}");
                HashMap<String, String> callBackParamValue = new HashMap<>();
                callBackParamValue.put("x:device", "Android");
                // Relies on recordListener.onComplete having already moved the take into
                // lastRecordAudioFile. The preview group holding this button is only shown for a
                // take that is being kept.
                callBackParamValue.put("x:aro_id", aroInfo.aroId);
                callBackParamValue.put("x:file_name", lastRecordAudioFile.getName());
                callBackParamValue.put("x:file_path", aroInfo.audio_upload_path);

                UploadFile uploadFile = new UploadFile();
                uploadFile.upload(mContext,
                        aroInfo.audio_upload_path,
                        lastRecordAudioFile.getAbsolutePath(),
                        ossUploadListener,
                        callBackParam,
                        callBackParamValue);
            }
        });

        mAudioRepeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Throws the take away: the start button returns, the ARO's own audio is loaded
                // again, the file is deleted, and state leaves the preview value 9003 that
                // onBackPressed checks.
                mPreviewGroup.setVisibility(View.GONE);
                mScanRecordAudioLayout.setVisibility(View.VISIBLE);
                mAudioStart.setVisibility(View.VISIBLE);
                FARReloadAudio(aroInfo.audioFile);
                FileUtil.deleteFileSafely(lastRecordAudioFile);
                state = 6;
            }
        });

        mContentTutorial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each tap moves one page forward. With three pages, a tap on the page at position
                // 2 makes it 3, which is not less than the length 3, so the overlay hides.
                currentTutorialPosition++;
                if (currentTutorialPosition >= contentTutorialImage.length) {
                    mContentTutorial.setVisibility(View.GONE);
                } else {
                    mContentTutorial.setImageResource(contentTutorialImage[currentTutorialPosition]);
                }
            }
        });
    }

    private int currentTutorialPosition;

    /**
     * Without record permission, only a dialog with a cancel button appears and nothing is
     * recorded. With permission, the overlay is cleared and the recorder starts after a short
     * delay.
     */
    private void startRecordAudio() {
        if (!FARPermissionUtils.isRecordAudioPermission(mContext)) {
            Dialog messageDialog = DialogUtil.createMessageDialog(mContext, "没有录音权限", getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, -1);
            messageDialog.show();
        } else {
            try {
                // maxAudioTime is in seconds, and the progress ring counts milliseconds. For
                // example "15" gives 15000. A null or non-numeric value throws and falls back to
                // 30000.
                mAudioStop.setMax(Integer.parseInt(aroInfo.maxAudioTime) * 1000);
            } catch (Exception e) {
                mAudioStop.setMax(30 * 1000);
            }

            FARHideAll();
            mAudioStart.setVisibility(View.GONE);
            mScanRecordAudioLayout.setVisibility(View.VISIBLE);
            mAudioStop.setVisibility(View.VISIBLE);
            mBackRecordAudio.setVisibility(View.VISIBLE);
            linkBarStopTwink();
            // A new take is kept by default. Only onPause and onBackPressed clear this flag,
            // before stopping, so that the take is discarded.
            isSaveRecordingAudio = true;
            FARStartRecordAudio();
            // Starts Mp3Recorder 400 ms after FARStartRecordAudio. The elapsed-time clock starts
            // with the recorder, and the first progress tick is queued 10 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Mp3Recorder.getInstance().setListener(recordListener).start(mContext, myHandler);
                            startRecordedAudioTime = System.currentTimeMillis();
                            isRecordingAudio = true;
                            myHandler.sendEmptyMessageDelayed(HANDLER_RECORD_AUDIO, 10);
                        }
                    });
                }
            }, 400);
        }
    }

    /**
     * Shared by the stop button, the time limit in myHandler, back and pause. The finished file
     * arrives separately through recordListener.onComplete. Callers that discard the take set
     * isSaveRecordingAudio to false first; that flag picks between the preview with submit/repeat
     * (state 9003) and a return to the start button with the ARO's original audio.
     */
    private void stopRecorderAudio() {
        Mp3Recorder.getInstance().stop();
        isRecordingAudio = false;
        mBackRecordAudio.setVisibility(View.GONE);
        mAudioStop.setVisibility(View.GONE);
        // Resets the ring so the next recording starts from zero.
        mAudioStop.setProgress(0);
        enterContentMode();
        hideRecordGroupLayout();
        mScanMake.setVisibility(View.GONE);
        linkBarStopTwink();
        if (isSaveRecordingAudio) {
            state = 9003;
            mPreviewGroup.setVisibility(View.VISIBLE);
        } else {
            mScanRecordAudioLayout.setVisibility(View.VISIBLE);
            mAudioStart.setVisibility(View.VISIBLE);
            FARReloadAudio(aroInfo.audioFile);
            LogUtil.d("取消，重新播放音频：" + aroInfo.audioFile);
        }
    }

    /**
     * Polling loop that drives the progress ring while a recording runs. Each tick measures the
     * elapsed milliseconds and sets the progress, then queues the next tick 30 ms later. With a
     * max of 15000, a tick at 15012 ms stops the recording instead. Ticks that arrive after
     * isRecordingAudio is cleared do nothing, so the loop ends by itself.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLER_RECORD_AUDIO:
                    if (isRecordingAudio) {
                        long currentTime = System.currentTimeMillis();
                        long changedtime = currentTime - startRecordedAudioTime;

                        if (changedtime >= mAudioStop.getMax()) {
                            stopRecorderAudio();
                            break;
                        }

                        mAudioStop.setProgress(changedtime);
                        myHandler.sendEmptyMessageDelayed(HANDLER_RECORD_AUDIO, 30);
                    }
                    break;
            }
        }
    };

    /**
     * Receives the recorder's output path once a recording ends.
     */
    private RecordListener recordListener = new RecordListener() {

        @Override
        public void onComplete(String outputFileName) {
            File recordingFile = new File(outputFileName);
            // A discarded take, from back or pause, is deleted at once.
            if (!isSaveRecordingAudio) {
                FileUtil.deleteFileSafely(recordingFile);
            } else {
                // A kept take is renamed to a "yyyyMMddHHmmssSSS" timestamp plus ".mp3" inside
                // this ARO's music folder, then loaded so the preview plays the user's own
                // recording.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                String lastAudioName;
                String audioPath;
                lastAudioName = sdf.format(new Date()) + ".mp3";
                audioPath = AppFileUtil.getAroMusicPath(aroInfo.aroId) + File.separator + lastAudioName;
                lastRecordAudioFile = new File(audioPath);
                recordingFile.renameTo(lastRecordAudioFile);
                FARReloadAudio(lastRecordAudioFile.getAbsolutePath());
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "onCancel", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * OSS reports progress and results through these callbacks. Each one posts its UI work through
     * runOnUiThread.
     */
    private OssService.UploadListener ossUploadListener = new OssService.UploadListener() {
        @Override
        public void onUpLoadProgress(final int progressInt) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadBar.updateProgress(progressInt);
                }
            });
        }

        @Override
        public void onUploadSuccess(final PutObjectResult result) {
            runOnUiThread(new Runnable() {
                private Timer timer;
                private TimerTask timerTask;

                @Override
                public void run() {
                    if (!isOnPause) {
                        // Parses the server's callback body into AudioInfo. Bad JSON leaves
                        // audioInfo null, so no success hint appears, but the progress bar is
                        // still closed below.
                        Gson gson = new Gson();
                        String callbackString = result.getServerCallbackReturnBody();
                        AudioInfo audioInfo;
                        try {
                            audioInfo = gson.fromJson(callbackString, AudioInfo.class);
                        } catch (Exception e) {
                            audioInfo = null;
                            e.printStackTrace();
                        }
                        // A non-empty password means the server accepted the take. It is saved as
                        // a new history row and copied onto the current ARO.
                        if (audioInfo != null && !TextUtils.isEmpty(audioInfo.password)) {
                            dbInsert(audioInfo.password, aroInfo.aroId, aroInfo.thumbnailURL, new Date().getTime());

                            aroInfo.password = audioInfo.password;
                            mUpdateSuccessHint.setVisibility(View.VISIBLE);

                            // Success animation: starting after 500 ms and then every 500 ms, one
                            // "." is added to the hint. It ends once the text equals the
                            // update_success_hint_end string. The Timer runs on its own thread, so
                            // each tick posts back to the UI thread.
                            timer = new Timer();
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // If the activity is paused mid-animation, the hint is
                                            // reset and the timer stopped, but the new take is
                                            // still adopted as the ARO's audio.
                                            if (isOnPause) {
                                                mUpdateSuccessHint.setVisibility(View.GONE);
                                                mUpdateSuccessHint.setText(R.string.update_success_hint);
                                                timerTask.cancel();
                                                timer.cancel();
                                                isUpdating = false;
                                                aroInfo.audioFile = lastRecordAudioFile.getAbsolutePath();
                                            } else if (getString(R.string.update_success_hint_end).equals(mUpdateSuccessHint.getText().toString())) {
                                                timerTask.cancel();
                                                timer.cancel();
                                                mUpdateSuccessHint.setVisibility(View.GONE);
                                                mUpdateSuccessHint.setText(R.string.update_success_hint);

                                                // Leaves make mode and returns the overlay to normal
                                                // content with the video button shown.
                                                exitMakeMode();
                                                enterContentMode();
                                                linkBarStopTwink();
                                                toVideoBtn();
                                                isUpdating = false;
                                                // Only after the animation ends, or is stopped by a
                                                // pause, does the uploaded take become the ARO's
                                                // current audio.
                                                aroInfo.audioFile = lastRecordAudioFile.getAbsolutePath();
                                            } else {
                                                String hint = mUpdateSuccessHint.getText().toString() + ".";
                                                mUpdateSuccessHint.setText(hint);
                                            }
                                        }
                                    });
                                }
                            };

                            timer.schedule(timerTask, 500, 500);
                        }

                        if (loadBar != null) {
                            loadBar.updateProgress(100);
                            loadBar.setVisibility(View.GONE);
                        }
                    } else {
                        isUpdating = false;
                    }
                }
            });
        }

        // On failure the bar closes, a toast appears, and the preview comes back so the user can
        // submit again or record a new take.
        @Override
        public void onUploadFail(String response) {
            runOnUiThread(new Runnable() {

                public void run() {
                    if (loadBar != null) {
                        loadBar.updateProgress(100);
                        loadBar.setVisibility(View.GONE);
                    }
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
                    isUpdating = false;
                    mPreviewGroup.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the SDK's root folder name before any of the setup that follows.
        FARSDK.setRootFolderName("PoohAR");

        // Order matters: params first, because initView reads appInfo, and views before listeners,
        // because the listeners are set on those views.
        initParams();
        initView();
        initEventListener();

        pushRegister();
        initLocation();

        setScheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * setIntent is needed so that setScheme reads the new link's extras. The ARO itself loads
     * later, from openScheme in onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(TAG,"onNewIntent");
        setIntent(intent);
        setScheme();
    }

    /**
     * Deep-link ARO id and password. isUrlLoadAro stays true until openScheme has used them.
     */
    private String urlAroId;
    private String password;
    private boolean isUrlLoadAro;

    /**
     * Reads the deep link from the current intent. getStringExtra returns null for missing keys,
     * so this also resets from when the intent has no FROM_ACTIVITY.
     */
    private void setScheme() {

        isUrlLoadAro = false;

        Intent intent = getIntent();
        urlAroId = intent.getStringExtra("aroid");
        password = intent.getStringExtra("password");
        from = intent.getStringExtra("FROM_ACTIVITY");

        // The password is only logged as "***" or as empty.
        LogUtil.d("From:" + from + " ; AroId:" + urlAroId + " ; PassWord:" + (TextUtils.isEmpty(password) ? "" : "***") + " ; ====== isUrlLoadAro:" + isUrlLoadAro);

        // With a linked ARO, auto scan is turned off so the camera does not load a different ARO
        // first.
        if (!TextUtils.isEmpty(urlAroId)) {
            setAutoScan(false);
            isUrlLoadAro = true;
        } else {
            setAutoScan(true);
        }

        // Arrivals from history or a direct link skip the scan hint.
        if ("historyActivity".equals(from) || "DirectLinkActivity".equals(from)) {
            isShownHint = true;
            hideScanHintText();
        }
    }

    /**
     * Needs both a pending link and finished cloud recognition. It is called from onResume and
     * from onFARInitDone, so whichever of the two comes later loads the ARO. Clearing the flag
     * makes each link load once.
     */
    private void openScheme() {
        if (isUrlLoadAro && isCloudRecoInited) {
            if (!isBackCamera()) {
                setCameraDir(true);
            }
            this.onFARGetAroInfo(urlAroId, "", "", password);
            isUrlLoadAro = false;
        }
    }

    /**
     * Runs before super.onPause. A running recording is discarded (its file is deleted in
     * recordListener.onComplete because the save flag is cleared first), and an open make mode is
     * closed back to scanning.
     */
    @Override
    protected void onPause() {
        if (isRecordingAudio) {
            isSaveRecordingAudio = false;
            stopRecorderAudio();
            exitContentMode();
        }
        if (isMaking) {
            loadBar.updateProgress(0);
            loadBar.setVisibility(View.GONE);
            exitMakeMode();
            exitContentMode();
            enterScanMode();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // After a language change, the splash mode is shown again, and the one-shot flag is
        // cleared so this happens only once.
        SettingInfo settingInfo = new SettingInfo(getApplicationContext());
        if (settingInfo.isLanguageChagne()) {
            settingInfo.setLanguageChagne(false);
            enterSplashMode();
        }
        super.onResume();
        mBottomBar.setScanBtnLight();
        // Refreshes the unread push count each time the screen comes back.
        getUnreadPushCount();
        openScheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client started in initLocation.
        LocationUtil.destroyLocation();
    }

    @Override
    public void enterScanMode() {
        super.enterScanMode();
        if (mBottomBar != null) {
            mBottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void enterLoadingMode() {
        super.enterLoadingMode();
        mBottomBar.setVisibility(View.INVISIBLE);
    }

    /**
     * After the base content setup, the make button appears for AROs whose customMade is "1". The
     * content tutorial appears at most once per install, and only for aroType "3" or "6". The
     * stored flag is set as soon as it is shown.
     */
    @Override
    public void enterContentMode() {
        super.enterContentMode();
        if (aroInfo != null) {
            if (aroInfo.customMade != null && "1".equals(aroInfo.customMade)) {
                mScanMake.setVisibility(View.VISIBLE);
            }

            if (!appInfo.isShownContentTutorial()
                    && (aroInfo.aroType.equals("3") || aroInfo.aroType.equals("6"))) {
                mContentTutorial.setVisibility(View.VISIBLE);
                appInfo.setIsShownContentTutorial(true);
            }
        }
    }

    /**
     * Closes the content tutorial and make mode together with the content overlay.
     */
    @Override
    public void exitContentMode() {

        if (mContentTutorial.getVisibility() == View.VISIBLE) {
            mContentTutorial.setVisibility(View.GONE);
        }

        super.exitContentMode();
        exitMakeMode();
    }

    @Override
    public void enterRecordVideoMode() {
        super.enterRecordVideoMode();
        mScanMake.setVisibility(View.GONE);
    }


    /**
     * True from the make button until exitMakeMode. onPause and onBackPressed check it.
     */
    private boolean isMaking;

    /**
     * Switches the overlay from the record group to the audio start button.
     */
    public void enterMakeMode() {
        isMaking = true;
        hideRecordGroupLayout();
        mScanMake.setVisibility(View.GONE);
        mScanRecordAudioLayout.setVisibility(View.VISIBLE);
        mAudioStart.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the record group and hides every make-mode view.
     */
    public void exitMakeMode() {
        isMaking = false;
        showRecordGroupLayout();
        mScanRecordAudioLayout.setVisibility(View.GONE);
        mPreviewGroup.setVisibility(View.GONE);
        mScanMake.setVisibility(View.GONE);
        mPreviewGroup.setVerticalGravity(View.GONE);
    }


    /**
     * The null checks let this run before initView has assigned the views.
     */
    @Override
    public void FARHideAll() {
        super.FARHideAll();
        if (mScanMake != null) {
            mScanMake.setVisibility(View.GONE);
        }
        if (mScanRecordAudioLayout != null) {
            mScanRecordAudioLayout.setVisibility(View.GONE);
        }
        if (mPreviewGroup != null) {
            mPreviewGroup.setVisibility(View.GONE);
        }
        if (mBackRecordAudio != null) {
            mBackRecordAudio.setVisibility(View.GONE);
        }
    }

    /**
     * Stops scanning and opens the detail screen on a one-item list at position 0 holding the
     * recorded video.
     */
    @Override
    public void onFARRecordSuccess(File recordFilePath) {
        FARStopScan();
        ArrayList<File> files = new ArrayList<>();
        files.add(recordFilePath);

        Intent intent = new Intent(context, SnapshotDetailActivity.class);
        intent.putExtra("FROM_ACTIVITY", "scanActivity");
        intent.putExtra("RECORD_VIDEO_FILES", files);
        intent.putExtra("EXTRA_SNAPSHOT_POSITION", 0);
        startActivity(intent);
    }

    /**
     * Relies on aroInfo being set, because the make button is shown again only for custom-made
     * AROs.
     */
    @Override
    public void onFARRecordCancel() {
        super.onFARRecordCancel();
        // recording finished: show the make button again for custom-made AROs
        if ("1".equals(aroInfo.customMade)) {
            mScanMake.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFARLinkInfo(String url) {
        Intent urlIntent = new Intent(this, WebViewActivity.class);
        urlIntent.putExtra("link_address", url);
        startActivity(urlIntent);
    }

    /**
     * Opens the web view only when asked to, but logs the link click either way.
     */
    @Override
    public void onFARLinkBar(String url, String name, boolean isWebViewOpen) {
        if (isWebViewOpen) {
            Intent urlIntent = new Intent(context,
                    WebViewActivity.class);
            urlIntent.putExtra("link_address", url);
            urlIntent.putExtra("SNS_MESSAGE", name);
            startActivityForResult(urlIntent, 4);
        }

        SendLogUtils.sendClickLinkLog(mContext, aroInfo.aroId, aroInfo.aroName, aroInfo.aroType, aroInfo.user_id);
    }

    @Override
    protected void onDefaultAudioEnd() {

    }

    /**
     * Ignored completely while an upload and its success hint are running. Otherwise, in order: a
     * visible content tutorial closes; a recording is stopped and discarded; from the preview
     * (state 9003), the ARO's original audio is reloaded. Make mode then closes back to content,
     * and only outside make mode does the default back run.
     */
    @Override
    public void onBackPressed() {

        if (!isUpdating) {
            if (mContentTutorial.getVisibility() == View.VISIBLE) {
                mContentTutorial.setVisibility(View.GONE);
            } else if (isRecordingAudio) {
                isSaveRecordingAudio = false;
                stopRecorderAudio();
            } else {
                if (state == 9003) {
                    FARReloadAudio(aroInfo.audioFile);
                }
                if (isMaking) {
                    exitMakeMode();
                    enterContentMode();
                    linkBarStopTwink();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Records the ARO request for push. When the ARO has a password and the user did not open it
     * from history, the password is saved once to the local history. Each history row for this ARO
     * is then rewritten with the latest thumbnail, and the play is logged by source, with from
     * cleared so the next play is logged as a scan.
     */
    @Override
    protected void onFARDownloadAroSuccess(AroInfo aroInfo) {
        super.onFARDownloadAroSuccess(aroInfo);
        pushInfo.saveDeviceAroRequset(aroInfo);
        if (!TextUtils.isEmpty(aroInfo.password)) {
            if (!"historyActivity".equals(from)){
                List<AudioCreation> pwdList = dbQueryListByPwd(aroInfo.password);
                // 判断是否存在重复数据， 如果有重复数据 不插入数据库
                if (pwdList.size() <= 0) {
                    // newly created = insert
                    dbInsert(aroInfo.password, aroInfo.aroId, aroInfo.thumbnailURL, new Date().getTime());
                }
            }
        }
        List<AudioCreation> aroidList = dbQueryListByAroid(aroInfo.aroId);
        if (aroidList.size() >= 0) {
            for (int i = 0; i < aroidList.size(); i++) {
                AudioCreation aC = aroidList.get(i);
                dbUpdate(aC.getPassword(), aC.getAroId(), aroInfo.thumbnailURL, aC.getCreateTime());
            }
        }

        if ("historyActivity".equals(from)) {
            from = "";
            SendLogUtils.sendPlayAroCollectLog(mContext, aroInfo.aroId, aroInfo.aroName, aroInfo.aroType, aroInfo.user_id);
        } else if ("DirectLinkActivity".equals(from)) {
            from = "";
            SendLogUtils.sendPlayAroH5Log(mContext, aroInfo.aroId, aroInfo.aroName, aroInfo.aroType, aroInfo.user_id);
        } else {
            SendLogUtils.sendPlayAroScanLog(mContext, aroInfo.aroId, aroInfo.aroName, aroInfo.aroType, aroInfo.markerId, aroInfo.user_id, userInfo.getLocationCode());
        }
    }

    /**
     * Runs when the SDK is ready, and hides the splash first. A launch from a notification opens
     * that push's detail. A first install, or a version name different from the stored one,
     * registers push again, stores the current version and opens the tutorial with request code 7.
     * Only the last branch calls the base init and openScheme.
     */
    @Override
    protected void onFARInitDone() {
        if (mSplashBackground.getVisibility() == View.VISIBLE) {
            mSplashBackground.setVisibility(View.GONE);
        }
        if (TextUtils.equals(from, "Notification")) {
            Intent intent = new Intent();
            intent.setClass(mContext, PushDetailActivity.class);
            intent.putExtra("FROM_ACTIVITY", "scanActivity");
            intent.putExtra("PUSH_ID", pushID);
            intent.putExtra("ARO_ID", aroID);
            startActivity(intent);
        } else if (!isShowingTutorial && (appInfo.isFirstInstall() || !TextUtils.equals(appInfo.getVersionName(), PackageUtil.getVersionName(this)))) {
            pushRegister();
            appInfo.setFirstInstall(false);
            appInfo.setVersionName(PackageUtil.getVersionName(this));
            Intent intent = new Intent(getApplication(), TutorialPagerActivity.class);
            intent.putExtra("isFirsetOpen", true);
            startActivityForResult(intent, 7);
            isShowingTutorial = true;
        } else {
            super.onFARInitDone();
            openScheme();
        }
    }

    private void pushRegister() {
        registerXinGe();
    }

    /**
     * On success, the push token string is saved to the "cocoar2_token" file. Both success and
     * failure continue to device registration, so the device is registered even without a new
     * token.
     */
    private void registerXinGe() {
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                LogUtil.d("XingeReceiver", XGPushConfig.getAccessKey(getApplicationContext()));
                com.bravano.findar.util.FileUtil.saveFile(data.toString(), "cocoar2_token");
                deviceIdRegister();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                deviceIdRegister();
            }
        });
    }

    /**
     * Sends the saved token and any earlier device id from the files, plus the push base URL, on a
     * new single-thread executor.
     */
    private void deviceIdRegister() {
        RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask();
        registerDeviceTask.context = context;
        registerDeviceTask.deviceToken = com.bravano.findar.util.FileUtil.readFileSdcardFile("cocoar2_token");
        registerDeviceTask.oldDeviceId = com.bravano.findar.util.FileUtil.readFileSdcardFile("cocoar2deviceID");
        registerDeviceTask.pushHomeUrl = pushInfo.getPushHomeUrl();

        executorService = Executors.newSingleThreadExecutor();
        registerDeviceTask.executeOnExecutor(executorService);
    }

    /**
     * Runs on every onResume, each time on a new single-thread executor.
     */
    private void getUnreadPushCount() {
        String pushHomeUrl = pushInfo.getPushHomeUrl();
        String deviceId = pushInfo.getDeviceID();
        GetUnreadPushCountTask getUnreadPushCountTask = new GetUnreadPushCountTask(pushHomeUrl, deviceId, context);
        executorService = Executors.newSingleThreadExecutor();
        getUnreadPushCountTask.executeOnExecutor(executorService);
    }

    /**
     * A fix with error code 0 stores its area code in userInfo. onFARDownloadAroSuccess sends that
     * code with the scan log.
     */
    private void initLocation() {
        LocationUtil.getInstance(mContext, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    String gpsLocation = aMapLocation.getAdCode();
                    userInfo.setLocationCode(gpsLocation);
                }
            }
        });
        LocationUtil.startLocation();
    }

    private String getNewsUrl() {
        String url = getResources().getString(R.string.findar_url);
        url = getUrlByLanguage(url);
        return url;
    }

    /**
     * Adds the language and user id as query parameters. For example, Japanese with isMyapp false
     * gives url + "top.html?type=0&language=jp&user_id=&version=810". Any language not matched
     * falls back to "en".
     */
    private String getUrlByLanguage(String url) {
        String userID = "";
        if (context.getResources().getBoolean(R.bool.isMyapp)) {
            userID = getResources().getString(R.string.user_id);
        }
        if (TextUtils.equals(settingInfo.getLanguage(), Locale.JAPANESE.getLanguage())) {
            return url + "top.html?type=0&language=jp&user_id=" + userID + "&version=810";
        } else if (settingInfo.isSimplifiedChinese()) {
            return url + "top.html?type=0&language=zh&user_id=" + userID + "&version=810";
        } else if (settingInfo.isTraditionalChinese()) {
            return url + "top.html?type=0&language=tw&user_id=" + userID + "&version=810";
        }
        return url + "top.html?type=0&language=en&user_id=" + userID + "&version=810";
    }

    /**
     * Each of these navigation buttons calls exitScanActivity first, starts its screen with
     * request code 6, and turns off the transition animation.
     */
    @Override
    public void onClickHistoryBtn() {
        exitScanActivity();
        Intent intent = new Intent();
        intent.setClass(this, HistoryFragmentActivity.class);
        startActivityForResult(intent, 6);
        overridePendingTransition(0, 0);
    }

    /**
     * Already on the scan screen, so there is nothing to do.
     */
    @Override
    public void onClickScanBtn() {

    }

    @Override
    public void onClickSettingBtn() {
        exitScanActivity();
        Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        startActivityForResult(intent, 6);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickPushBtn() {
        exitScanActivity();
        Intent intent = new Intent();
        intent.setClass(this, PushListActivity.class);
        startActivityForResult(intent, 6);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickNewsBtn() {
        exitScanActivity();
        Intent intent = new Intent();
        intent.setClass(this, NewsActivity.class);
        startActivityForResult(intent, 6);
        overridePendingTransition(0, 0);
    }

    /**
     * The kept take. It is set in recordListener.onComplete and read by submit, repeat and the
     * upload success hint.
     */
    private File lastRecordAudioFile;
    private boolean isRecordingAudio;
    private long startRecordedAudioTime;
    /**
     * While true, onBackPressed does nothing.
     */
    private boolean isUpdating;
    /**
     * Starts true, so a take is kept unless pause or back clears this flag before stopping.
     */
    private boolean isSaveRecordingAudio = true;
    /**
     * Message code for the progress ticks handled by myHandler.
     */
    public static final int HANDLER_RECORD_AUDIO = 1001;

    /**
     * Adds one history row linking a password to its ARO, thumbnail and creation time in ms.
     */
    private void dbInsert(String pwd, String aroID, String tImg, long time) {
        AudioCreation audioC = new AudioCreation(pwd, aroID, tImg, time);
        AppApplication.daoSession.getAudioCreationDao().insert(audioC);
    }

    /**
     * Passes greenDAO a new entity built from the row's own values, with only the thumbnail given
     * by the caller.
     */
    private void dbUpdate(String pwd, String aroID, String tImg, long time) {
        AudioCreation audioC = new AudioCreation(pwd, aroID, tImg, time);
        AppApplication.daoSession.getAudioCreationDao().update(audioC);
    }

    /**
     * Returns every row with this password, or an empty list when there is none.
     */
    private List<AudioCreation> dbQueryListByPwd(String pwd) {
        List<AudioCreation> audioList = AppApplication.daoSession.getAudioCreationDao().queryBuilder()
                .where(AudioCreationDao.Properties.Password.eq(pwd))
                .list();
        return audioList;
    }

    /**
     * Returns every row for this ARO id, or an empty list when there is none.
     */
    private List<AudioCreation> dbQueryListByAroid(String aroid) {
        List<AudioCreation> audioList = AppApplication.daoSession.getAudioCreationDao().queryBuilder()
                .where(AudioCreationDao.Properties.AroId.eq(aroid))
                .list();

        return audioList;
    }
}
