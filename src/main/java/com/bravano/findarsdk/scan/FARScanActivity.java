/*
 * Drives an AR scanning screen through the integer field state: splash (1), scan mode (2),
 * scanning (3), target found (4), loading (5), content (6), photo (7) and video recording (9),
 * plus a value 8 that the lifecycle and back-press code treat like content. Lifecycle callbacks
 * and the base class's onFAR callbacks move between modes through paired enter and exit methods,
 * and each enter method starts with FARHideAll so that only its own overlay shows. The content
 * shown is chosen by aroInfo.aroType, and photo and video capture report back through
 * TakePhotoCallback and the shared recordCallBack. Subclasses receive results through the empty
 * onFAR hook methods. A ScanHandler delays the moves between modes, and a ScreenReceiver tells
 * onResume whether the screen went off.
 */
package com.bravano.findarsdk.scan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravano.findarsdk.R;
import com.bravano.findarsdk.entity.AroInfo;
import com.bravano.findarsdk.scan.handler.ScanHandler;
import com.bravano.findarsdk.scan.task.callback.RecordCallBack;
import com.bravano.findarsdk.scan.task.callback.TakePhotoCallback;
import com.bravano.findarsdk.scan.view.LinkBarNew;
import com.bravano.findarsdk.scan.view.RecordedButton;
import com.bravano.findarsdk.scan.view.ShutterFlashView;
import com.bravano.findarsdk.scan.view.progress.ProgressBar;
import com.bravano.findarsdk.util.AppUtil;
import com.bravano.findarsdk.util.DeviceUtil;
import com.bravano.findarsdk.util.DialogUtil;
import com.bravano.findarsdk.util.FARPermissionUtils;
import com.bravano.findarsdk.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * 描述： Activity
 * 只能继承当前模块的Activity类来使用。
 */
public class FARScanActivity extends com.bravano.findarsdk.scan.FARActivity {

    /**
     * Application context set in FARInitParams; the screen receiver is registered and unregistered
     * through it, so both calls use the same context, and onStop uses it for the foreground check.
     */
    public Context context;
    /**
     * Created in FARInitParams and bound to this activity; it shows toasts and dialogs by numeric
     * code and is cleared in onStop, enterScanedMode and onActivityResult.
     */
    public ScanDialogSession scanDialogSession;
	/**
	 * Download progress view: enterLoadingMode gives it a max of 360 and starts it at 0,
	 * onFARDownloadProgress updates it, and FARHideAll hides it.
	 */
	public ProgressBar loadBar;

	/**
	 * Description of the current target, set by onFARGetAroSuccess and reset to null by
	 * enterScanMode; its aroType string selects the content view, the cleanup in exitContentMode
	 * and whether a back press rescans.
	 */
	public AroInfo aroInfo;
	/**
	 * Shown only in loading mode; its click handler acts only in states 4 and 5.
	 */
	public ImageButton closeDownloadButton;



    /**
     * False until enterScanMode first schedules a scan; while false, the hint text shows and the
     * first scan waits 2000 ms instead of 1000 ms.
     */
    public boolean isShownHint;

    /**
     * 页面状态
     * 1 启动页, 2 扫描模式, 3 扫描中, 4 已扫描到, 5 加载中, 6 内容, 7 拍照, 9 录像
     */
    public int state;

    private ExecutorService executorService;
    /**
     * Recomputed in onStop; onResume reads it to choose between returning to splash (false) and
     * resuming scanning (true). It is set back to true at the end of onResume.
     */
    private boolean isAppOnForeground;
    /**
     * Built lazily once by noCameraPermissionDialog and reused; enterSplashMode cancels it when
     * the permission is no longer missing.
     */
    private Dialog noPermDialog;


    /**
     * Carries delayed message 3 and toScanRunnable; FARHideAll clears it, so a pending move from
     * the previous mode cannot fire after a mode change.
     */
    private ScanHandler scanHandler;
    private ScreenReceiver screenReceiver;
    /**
     * Created in FARInitViews and shared with shutterFlash; released in onDestroy only when the
     * app has left the foreground.
     */
    private SoundPool soundPool;
    /**
     * Time of the last camera switch; clicks within 1000 ms of it are ignored.
     */
    private long switchCameraTime;
    /**
     * Id of the loaded shutter sound; it stays 0 if the asset could not be opened.
     */
    private int soundID;

    private FrameLayout rootLayout;
    private FrameLayout customLayout;
    public View splashOverlay;
    private ImageView farSplashBackground;

	private View scanOverlay;
	private FrameLayout scanBox;
	private TextView scanHintText;
	private ImageView scanLogo;
	private LinearLayout pluralImageBox;
	private View contentOverlay;
    private TextView statusBar;
	private LinkBarNew linkBar;

	private ImageView switchCameraBtn;
	private RelativeLayout switchToVideo;
	private RelativeLayout switchToPhoto;
    private ImageView shutterBtn;
	private ImageView videoStartBtn;
    private RecordedButton videoStopBtn;
	private ImageView closeContentBtn;

	private ShutterFlashView shutterFlash;
	private ImageView snapshotAnim;
	private ImageView btnReset3D;
    /**
     * Loaded on the first saved snapshot and reused for later ones, so its listener is attached
     * only once.
     */
    private AnimationSet snapshotFinishAnim;
	private RelativeLayout recordGroupLayout;
	private TextView tvSwitch2VideoTextVideo;
    //退出内容模式
    private boolean isExitContentMode;
    //拍照视频中无法点击其他操作
    private boolean isSavingSnapshot;
	/**
	 * Album button; setClickNotAll disables it while a photo is taken, and a subclass sets its
	 * visibility and listener.
	 */
	private ImageView jump2album;

    private int lastLinkOrientation = Configuration.ORIENTATION_PORTRAIT;

    private boolean isShowingTutorial;

    /**
     * A single instance is passed to both startRecorder and stopRecorder, so every recording event
     * lands here whichever path started or stopped it.
     */
    private RecordCallBack recordCallBack = new RecordCallBack() {
        @Override
        public void onRecorderStarted() {
            // Marks recording as active, so isRecording() gates the stop button, onPause and
            // onBackPressed.
            setRecording(true);
        }

        @Override
        public void onRecorderProgress(long record_time) {
            // Progress is in the same units as the max set from getMaxRecordDuration in
            // startRecorderView, so the button fills when the limit is reached.
            videoStopBtn.setProgress(record_time);
        }

        @Override
        public void onRecordTimeOut() {
            // A timeout takes the same path as a user stop, including the minimum-duration check.
            stopRecorderView();
        }

        @Override
        public void onRecorderPath(File filePath) {
            // When recording ends, the screen returns to content state 6: the record group hidden
            // by enterRecordVideoMode comes back, and the close button disabled by
            // exitRecordVideoMode is enabled again.
            state = 6;
            recordGroupLayout.setVisibility(View.VISIBLE);
            videoStopBtn.setProgress(0.0F);
            // false shows the link bar without the blinking that content entry uses.
            showLinkBar(false);
            closeContentBtn.setEnabled(true);
            shutterFlash.setVisibility(View.GONE);
            shutterFlash.hide();

            // The save flag is false when onPause or a back press cancelled the recording or
            // stopRecorderView found it too short; in those cases the subclass gets
            // onFARRecordCancel instead of the file.
            if (isSaveRecorderVideo()) {
                // The gallery is notified only for a file that really exists, but
                // onFARRecordSuccess is called even when filePath is null or missing.
                if (filePath != null && filePath.exists()) {
                    // 更新相册
                    FileUtil.notifyDCIM(mContext, filePath.getAbsolutePath(), true);
                }
                onFARRecordSuccess(filePath);
            } else {
                onFARRecordCancel();
            }
        }

        // On a failed start the stop button is hidden and the close button re-enabled, and state
        // returns to content state 6.
        @Override
        public void onStartRecorderError() {
            Toast.makeText(getApplicationContext(), R.string.device_not_supported, Toast.LENGTH_SHORT).show();
            state = 6;
            recordGroupLayout.setVisibility(View.VISIBLE);
            videoStopBtn.setVisibility(View.GONE);
            videoStopBtn.setProgress(0.0F);
            // Re-enabled so that a later recording attempt can be stopped from the same button.
            videoStopBtn.setEnabled(true);
            showLinkBar(false);
            closeContentBtn.setEnabled(true);
            shutterFlash.setVisibility(View.GONE);
            shutterFlash.hide();
        }
    };

    /**
     * When true, enterScanMode schedules a scan and enterScanningMode restarts it; setAutoScan can
     * turn it off, and exitLoadingMode, exitContentMode and restartScan turn it back on.
     */
    private boolean isAutoScan = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When a launcher MAIN intent reaches an activity that is not the root of its task, the
		// activity finishes at once, so the task already running comes back instead of a second
		// scan screen.
		if(!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action!= null && action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		setContentView(R.layout.far_activity_scan);

        // Order matters: FARInitParams creates scanHandler, which FARHideAll inside FARInitViews
        // clears, and the views must exist before listeners are attached.
        FARInitParams();
        FARInitViews();
        FARInitEventListeners();

        // Starting in state 1 makes the first onResume take the splash branch, because
        // FARInitParams has already set isAppOnForeground to true.
        state = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The network check only shows a toast; the mode change below runs either way.
        if (! AppUtil.isConnected(this)) {
            scanDialogSession.showToast(-3);
        }
		// Returning from the background: every listed state from 1 to 9 goes back to splash. For
		// example, leaving in content state 6 and coming back shows splash, which then schedules
		// toScanRunnable.
		if(!isAppOnForeground){
            if(state==1||state==2||state==3||state==4
					||state==5|| state == 6||
					state == 9 || state== 7
					||state== 8) {
                // unpause, 仍是之前的ar内容
                enterSplashMode();
            }
		}
		else {
            // Resuming while still in the foreground: if the receiver saw the screen go off, the
            // flag is reset and splash is shown again; otherwise scan mode starts directly.
            if(state==2||state==3||state==4
					||state==5|| state == 6||
					state == 9|| state == 7
					||state== 8) {
                if (screenReceiver.isScreenOff()) {
                    // 屏幕恢复时，首页动画已经结束
                    screenReceiver.setScreenOff(false);
                    enterSplashMode();
                } else {
                    enterScanMode();
                }
            } else if (state == 1) {
				enterSplashMode();
			}
		}
		// Set only after the branches, so they see the value computed in onStop.
		isAppOnForeground = true;
	}

	@Override
	protected void onPause() {

        // A recording still running at pause is discarded: with the save flag cleared,
        // recordCallBack reports a cancel rather than a file.
        if (isRecording()) {
            setSaveRecorderVideo(false);
            stopRecorderView();
            exitContentMode();
        }

        // Leaving splash removes the pending toScanRunnable so it cannot switch to scan mode while
        // paused.
        if (state == 1) {
            exitSplashMode();
        }

		// Each state undoes its own mode, and states 6 to 9 share exitContentMode; state itself is
		// not changed here, so onResume can still read it.
		switch (state) {
			case 2:
				// 进入扫描状态
				exitScanMode();
				break;
			case 3:
				// 扫描状态
				exitScanningMode();
				break;
			case 4:
				// 找到了东西
				exitScanedMode();
				break;
			case 5:
				// 正在加载东西
				FARStopScan();
				exitLoadingMode();
				break;
			case 6:
			case 7:
			case 8:
			case 9:
				exitContentMode();
				break;
			default:
				break;
		}
		// super.onPause runs only after the mode teardown above.
		super.onPause();
	}

    @Override
    protected void onStop() {
        // Dialogs are dropped, and the foreground flag computed here decides in the next onResume
        // whether to return to splash.
        scanDialogSession.clear();
        isAppOnForeground = AppUtil.isAppOnForeground(context);
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // The screen receiver is always unregistered, but the task manager and sound pool are
        // released only when the whole app is no longer in the foreground.
        super.onDestroy();
        deinitScreenReceiver();
        if (!AppUtil.isAppOnForeground(getApplicationContext())) {
            if (taskManager != null) {
                taskManager.stop();
                taskManager = null;
            }

            if (soundPool != null) {
                // The loaded sound is unloaded before the pool is released, and the field is set
                // to null so nothing reuses the released pool.
                soundPool.unload(soundID);
                soundPool.release();
                soundPool = null;
            }
        }

    }
    /**
     * Listens for screen off, screen on, user present and locale change on the application
     * context; onResume reads the receiver's screen-off flag.
     */
    private void initScreenReceiver() {
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        context.registerReceiver(screenReceiver, filter);
    }
    private void deinitScreenReceiver() {
        // The null check makes a second call do nothing instead of unregistering twice.
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The shutter flash is hidden unless a photo (7) or state 8 is in progress.
        if(shutterFlash.isShow()&&state!=8&&state!=7){
            shutterFlash.hide();
        }
        // First pass: leave the current mode. None of these exit methods assign state, so the
        // second switch below sees the same value.
        switch (state) {
            //press back from gif
            case 4:
                exitScanedMode();
                break;
            case 5:
                exitLoadingMode();
                break;
            case 6:
                exitContentMode();
                break;
            case 2:
                exitScanMode();
                break;
            case 3:
                exitScanningMode();
                break;
            // While recording, back only stops the recording without saving and returns, so the
            // activity stays; recordCallBack later sets state 6.
            case 9:
                if (isRecording()) {
                    setSaveRecorderVideo(false);
                    stopRecorderView();
                    return;
                }
                break;
            default:
                break;
        }

        // Second pass: states 2 to 4 close the activity, and states 5 and 6 return to scan mode
        // for the listed content types.
        switch (state) {
            case 2:
            case 3:
            case 4:
                this.finish();
                break;
            case 5:
            case 6:
                // Types 100, 4, 6, 5, 3, 1 and 8 rescan; any other type, such as link content "9",
                // is left as the exit method left it.
                if (TextUtils.equals(aroInfo.aroType, "100") || TextUtils.equals(aroInfo.aroType, "4")
                        || TextUtils.equals(aroInfo.aroType, "6")|| TextUtils.equals(aroInfo.aroType, "5")
                        || TextUtils.equals(aroInfo.aroType, "3") || TextUtils.equals(aroInfo.aroType, "1")
                        || TextUtils.equals(aroInfo.aroType, "8")) {
                    enterScanMode();
                }
            default:
            	//do nothing
            	break;
        }
    }
    /**
     * 初始化参数
     */
    private void FARInitParams() {
        context = getApplicationContext();
        // Must exist before FARInitViews, because dialogs and toasts may be requested from the
        // first resume onwards.
        scanDialogSession = new ScanDialogSession();
        scanDialogSession.setActivity(this);
        scanHandler = new ScanHandler(this);
        // Registered once per creation and unregistered in onDestroy.
        initScreenReceiver();
        isAppOnForeground = true;
    }

    /**
     * 初始化View
     */
    private void FARInitViews() {

        scanLogo = (ImageView)this.findViewById(R.id.scan_logo);
        rootLayout = (FrameLayout)this.findViewById(R.id.scan_root);
        customLayout = (FrameLayout)this.findViewById(R.id.far_custom_layout);
        // 初始化最开始的页面层
        splashOverlay = this.findViewById(R.id.overlay_splash);
        farSplashBackground = (ImageView) this.findViewById(R.id.far_splash_background);
        // 初始化扫描页面层
        scanOverlay = this.findViewById(R.id.overlay_scan);
        contentOverlay = this.findViewById(R.id.overlay_content);
        scanBox = (FrameLayout) this.findViewById(R.id.scan_box);
        scanHintText = (TextView) this.findViewById(R.id.scan_start_text);
        pluralImageBox = (LinearLayout) this.findViewById(R.id.plural_image_box);
        statusBar = (TextView) this.findViewById(R.id.scan_status_bar);
		linkBar = (LinkBarNew) this.findViewById(R.id.aro_link_bar);

        switchCameraBtn = (ImageView) this.findViewById(R.id.switch_camera_btn);
		switchToVideo = (RelativeLayout) this.findViewById(R.id.btn_switch_to_video);
		switchToPhoto = (RelativeLayout) this.findViewById(R.id.btn_switch_to_photo);
		tvSwitch2VideoTextVideo = (TextView) this.findViewById(R.id.btn_switch_to_video_record);
        shutterBtn = (ImageView) this.findViewById(R.id.snapshot_btn);
		videoStartBtn = (ImageView) this.findViewById(R.id.btn_video_start);

        videoStopBtn = (RecordedButton) this.findViewById(R.id.btn_video_stop);

        closeDownloadButton = (ImageButton) this.findViewById(R.id.close_download_btn);
        closeContentBtn = (ImageView) this.findViewById(R.id.close_content_btn);

        shutterFlash = (ShutterFlashView) this.findViewById(R.id.shutter_flash);
        snapshotAnim = (ImageView) this.findViewById(R.id.snapshot_anim);
        btnReset3D = (ImageView) this.findViewById(R.id.btn_reset_3d);

        recordGroupLayout = (RelativeLayout) this.findViewById(R.id.rl_record_group);

		// 打开相册图标
		jump2album = (ImageView) this.findViewById(R.id.btn_jump2album);

        // 下载页面
        loadBar = (ProgressBar) this.findViewById(R.id.downloadBar);

        // The pool must be created before it is handed to shutterFlash, which would otherwise
        // receive null.
        createSound();
        shutterFlash.setSoundPool(soundPool);

        // Everything starts hidden, and then the root layout is brought in front of its siblings.
        FARHideAll();

        if (rootLayout != null){
            rootLayout.setVisibility(View.VISIBLE);
            rootLayout.bringToFront();
        }
    }

    /**
     * 初始化监听事件
     */
    private void FARInitEventListeners() {
        // 关闭下载页面
        closeDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close in found state 4 leaves the activity; in loading state 5 it cancels
                // loading and starts scanning again; other states ignore it.
                switch (state) {
                    case 4:
                        exitScanedMode();
                        FARScanActivity.this.finish();
                        break;
                    case 5:
                        exitLoadingMode();
                        enterScanMode();
                        break;
                }
            }
        });

		closeContentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The close button behaves exactly like the back key.
				onBackPressed();
			}
		});

        shutterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other controls stay disabled until onSnapshotSuccess or exitContentMode
                // calls setClickCanAll.
                setClickNotAll();
                shutterFlash.show();
                state = 7;
                // For content type "8", message 12 is sent to the handler before the photo is
                // taken.
                if (aroInfo != null && TextUtils.equals(aroInfo.aroType, "8")) {
                    scanHandler.sendEmptyMessage(12);
                }
                takePhoto(new TakePhotoCallback() {
                    @Override
                    public void onSuccess(String filePath) {
                        onSnapshotSuccess(filePath);
                    }
                });
                // onSnapshotSuccess finishes the snapshot only while this flag is still true;
                // exitContentMode clears it, so a result that arrives after leaving content only
                // hides the flash.
                isSavingSnapshot = true;
            }
        });

        switchToVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVideoBtn();
            }
        });

        switchToPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPhotoBtn();
            }
        });

        videoStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without record-audio permission, a dialog with a fixed message and a cancel
                // button appears and no recording starts.
                if (FARPermissionUtils.isRecordAudioPermission(mContext)) {
                    startRecorderView();
                } else {
                    Dialog dialog = DialogUtil.createMessageDialog(mContext, "没有录音权限",
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog,int which){
                                dialog.dismiss();
                            }
                        }, -1);
                    dialog.show();
                }
            }
        });

        videoStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop presses within the first 1000 ms of recording are ignored: a tap at 800 ms
                // does nothing, while a tap at 1200 ms stops.
                if (isRecording() && System.currentTimeMillis() - startRecordedTime > 1000L) {
                    stopRecorderView();
                }
            }
        });

        switchCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The debounce allows at most one camera flip per second, toggling between the
                // back and front cameras.
                if (System.currentTimeMillis() - switchCameraTime >= 1000L) {
                    if (isBackCamera()) {
                        setCameraDir(false);
                    } else {
                        setCameraDir(true);
                    }
                    switchCameraTime = System.currentTimeMillis();
                }
            }
        });

		btnReset3D.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FARrReset3D();
			}
		});
    }

    public void toVideoBtn() {
        // Switches to video capture: the shutter and switch-to-video buttons hide, and the record
        // and switch-to-photo buttons show; toPhotoBtn does the reverse.
        shutterBtn.setVisibility(View.GONE);
        videoStartBtn.setVisibility(View.VISIBLE);
        switchToVideo.setVisibility(View.GONE);
        switchToPhoto.setVisibility(View.VISIBLE);
    }

    public void toPhotoBtn() {
        shutterBtn.setVisibility(View.VISIBLE);
        videoStartBtn.setVisibility(View.GONE);
        switchToVideo.setVisibility(View.VISIBLE);
        switchToPhoto.setVisibility(View.GONE);
    }

    private void onSnapshotSuccess(String filePath) {
        // If content mode was left before the photo arrived, the flag is already false, so only
        // the flash is hidden and neither the state nor the subclass is touched.
        if (!isSavingSnapshot) {
            // 退出内容模式
            shutterFlash.setVisibility(View.GONE);
        } else {
            isSavingSnapshot = false;
            if (snapshotFinishAnim == null) {
                snapshotFinishAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.far_snapsho_animation);
                snapshotFinishAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        snapshotAnim.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        snapshotAnim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            // The saved file is shown as a thumbnail: it starts INVISIBLE, the listener makes it
            // visible when the animation starts and GONE when it ends.
            snapshotAnim.setImageURI(Uri.fromFile(new File(filePath)));
            snapshotAnim.setVisibility(View.INVISIBLE);
            snapshotAnim.startAnimation(snapshotFinishAnim);
            shutterFlash.setVisibility(View.GONE);
            setClickCanAll();
            // After a saved photo, the screen returns to content state 6 and the subclass receives
            // the path.
            state = 6;
            onFARSnapshotSuccess(filePath);
        }
    }

	private void startRecorderView() {
        // State 9 is set before recording starts, so a back press or pause during the start is
        // already treated as recording.
        state = 9;
        videoStopBtn.setMax(getMaxRecordDuration());
        startRecorder(recordCallBack);
        enterRecordVideoMode();
    }

    public void enterRecordVideoMode() {
        recordGroupLayout.setVisibility(View.GONE);
        videoStopBtn.setVisibility(View.VISIBLE);
        linkBar.setVisibility(View.GONE);
    }

    /**
     * The flash view shows progress while the file is finished; the close button stays disabled
     * until recordCallBack's onRecorderPath or onStartRecorderError enables it again.
     */
    public void exitRecordVideoMode() {
        shutterFlash.setVisibility(View.VISIBLE);
        shutterFlash.showProgress();
        closeContentBtn.setEnabled(false);
        videoStopBtn.setVisibility(View.GONE);
    }

    /**
     * Short recordings are discarded: the duration is measured from startRecordedTime, and below
     * getMinRecordDuration a hint appears and the save flag is cleared, so onRecorderPath reports
     * a cancel. For example, with a 3000 ms minimum, a stop at 2000 ms is cancelled.
     */
    private void stopRecorderView() {
        exitRecordVideoMode();
        if (isSaveRecorderVideo()) {
            long duration = System.currentTimeMillis() - startRecordedTime;
            if (duration < getMinRecordDuration()) {
                Toast.makeText(getApplicationContext(), R.string.record_min_time_hint, Toast.LENGTH_SHORT).show();
                setSaveRecorderVideo(false);
            }
        }
        stopRecorder(recordCallBack);
    }

	
	/**
	 * 设置为扫描状态
	 */
	public void enterScanMode() {
		// Dropping aroInfo means a later content entry needs a new onFARGetAroSuccess.
		aroInfo = null;
		linkBar.clearState();
        state = 2;

        // 切换到后置摄像头
        if (!isBackCamera()) {
            setCameraDir(true);
        }

        FARHideAll();
        scanOverlay.setVisibility(View.VISIBLE);
        if (rootLayout != null){
            rootLayout.setVisibility(View.VISIBLE);
            rootLayout.bringToFront();
        }

        // 判断首次扫描是否on

        if (!isShownHint) {
            // 需要显示
            scanHintText.setVisibility(View.VISIBLE);
        }

        // Any pending message 3 and any running scan are cleared before rescheduling, so repeated
        // calls leave at most one pending message. The message is sent after 1000 ms, or 2000 ms
        // the first time while the hint shows, and only once AR is ready and auto scan is on.
        scanHandler.removeMessages(3);
        FARStopScan();
        if (isArInited && isAutoScan) {
            // 第一次进入加载提示
            if (isShownHint) {
                scanHandler.sendEmptyMessageDelayed(3, 1000);
            } else {
                scanHandler.sendEmptyMessageDelayed(3, 2000);
                isShownHint = true;
            }
        }
	}

	@Override
	protected void onArInitDone() {
		// Adds nothing beyond the base class behaviour.
		super.onArInitDone();
	}

	/**
	 * 设置为扫描到图片状态
	 */
	public void enterScanedMode() {
        state = 4;
        // The scan overlay stays visible in found state while any open dialogs are cleared.
        FARHideAll();
        scanOverlay.setVisibility(View.VISIBLE);
        scanDialogSession.clear();
	}

    /**
     * 退出启动页
     */
    public void exitSplashMode() {
        FARHideAll();
        // Removing toScanRunnable stops a splash that was left early from later jumping to scan
        // mode.
        scanHandler.removeCallbacks(toScanRunnable);
    }

    /**
     * 退出进入扫描模式
     */
    public void exitScanMode() {
        FARHideAll();
        scanHandler.removeMessages(3);
    }

    /**
     * 退出进入扫描模式：不会退出扫描
     */
    public void exitScanHandler() {
        // Only the pending message 3 is cancelled; overlays and any scan already running are left
        // as they are.
        scanHandler.removeMessages(3);
    }

	/**
	 * 退出扫描中状态
	 */
	public void exitScanningMode() {
        FARHideAll();
        // taskManager can be null after onDestroy, hence the check.
        if (taskManager != null)
            taskManager.stop();
	}
    public void stopScanning() {
        if (taskManager != null)
            taskManager.stop();
    }

	/**
	 * 退出扫描到图片状态
	 */
	public void exitScanedMode() {
        FARHideAll();
        if (taskManager != null)
            taskManager.stop();
    }

	public void exitLoadingMode() {
        FARHideAll();
        // Leaving loading restores auto scan, so the next enterScanMode schedules a scan again.
        isAutoScan = true;
        if (taskManager != null)
            taskManager.stop();
    }

    public void exitContentMode() {
        // Leaves content without changing state or hiding overlays; the caller decides what comes
        // next, as onBackPressed does.
        FARStopScan();
        isAutoScan = true;
        isExitContentMode = true;
        // A photo still being saved is abandoned: the flag is cleared, so onSnapshotSuccess will
        // not finish it, and the controls disabled by the shutter are enabled again.
        if (isSavingSnapshot) {
            isSavingSnapshot = false;
            setClickCanAll();
        }

        // Undoes per-type changes made in enterContentMode: type 4 hides the multi-image box, type
        // 5 restores the record group and close button hidden by showSoundContentView, and type 1
        // restores the video switch that showTextContentView disabled. Types 100, 8 and 6 need
        // nothing.
        if (aroInfo != null) {
            if (TextUtils.equals(aroInfo.aroType, "100")) {

            } else if (TextUtils.equals(aroInfo.aroType, "4")) {
                if (!TextUtils.isEmpty(aroInfo.imageNames)) {
                    pluralImageBox.setVisibility(View.GONE);
                }
            } else if (TextUtils.equals(aroInfo.aroType, "8")||TextUtils.equals(aroInfo.aroType, "6")) {

            } else if (TextUtils.equals(aroInfo.aroType, "5")) {
                recordGroupLayout.setVisibility(View.VISIBLE);
                closeContentBtn.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(aroInfo.aroType, "1")) {
                tvSwitch2VideoTextVideo.setVisibility(View.VISIBLE);
                switchToVideo.setClickable(true);
            }
        }

        // The capture controls are reset to the video layout, the same one toVideoBtn produces.
        shutterBtn.setVisibility(View.GONE);
        videoStartBtn.setVisibility(View.VISIBLE);
        switchToVideo.setVisibility(View.GONE);
        switchToPhoto.setVisibility(View.VISIBLE);
		btnReset3D.setVisibility(View.GONE);

        snapshotAnim.clearAnimation();
        shutterBtn.clearAnimation();
        videoStartBtn.clearAnimation();
        videoStopBtn.clearAnimation();
        closeContentBtn.clearAnimation();
        linkBar.clearAnimation();
        linkBar.clearState();
        linkBar.setVisibility(View.GONE);

        if (taskManager != null)
            taskManager.stop();
    }

	public void enterLoadingMode() {
        // Loading state: the progress bar runs from 0 towards a max of 360 as
        // onFARDownloadProgress reports.
        state = 5;
        FARHideAll();
        scanOverlay.setVisibility(View.VISIBLE);
        closeDownloadButton.setVisibility(View.VISIBLE);

        loadBar.setDownLoadBarText(getResources().getString(R.string.loading));
        loadBar.setMax(360);
        loadBar.setVisibility(View.VISIBLE);
        loadBar.updateProgress(0);
    }

    public void enterContentMode() {
		// Does nothing when aroInfo is null; a type not listed below still gets the content
		// overlay but no content view.
		if(aroInfo!=null){

            state = 6;
            isExitContentMode = false;

            FARHideAll();
            contentOverlay.setVisibility(View.VISIBLE);
            // The camera switch is offered only on devices with a front camera.
            if (DeviceUtil.hasFrontCamera()) {
                switchCameraBtn.setVisibility(View.VISIBLE);
            } else {
                switchCameraBtn.setVisibility(View.GONE);
            }
            if (TextUtils.equals(aroInfo.aroType, "100")) {
                showVideoContentView();
            }
            else if (TextUtils.equals(aroInfo.aroType, "4")) {
                showImageContentView();
                // When several image names are present, the box shows for 5000 ms and is then
                // hidden through scanHandler.
                if (!TextUtils.isEmpty(aroInfo.imageNames)) {
                    pluralImageBox.setVisibility(View.VISIBLE);
                    scanHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pluralImageBox.setVisibility(View.GONE);
                        }
                    }, 5000);
                }
            }
			else if(TextUtils.equals(aroInfo.aroType, "6")){
                 show3DContentView();
			} else if (TextUtils.equals(aroInfo.aroType, "5")) {
                showSoundContentView();

            } else if (TextUtils.equals(aroInfo.aroType, "1")) {
                 showTextContentView();
            } else if (TextUtils.equals(aroInfo.aroType, "9")) {
                showLinkContentView();
			} else if (TextUtils.equals(aroInfo.aroType, "8")) {
				showImageContentView();
			} else if (TextUtils.equals(aroInfo.aroType, "3")) {
				show3DContentView();
			}
        }
    }

    private void showLinkBar(boolean twink) {
        // The bar shows only when a link address is present; twink makes it blink, and
        // recordCallBack passes false to show it quietly.
        if (aroInfo!= null && !TextUtils.isEmpty(aroInfo.linkAddress)){
            linkBar.setVisibility(View.VISIBLE);
            linkBar.setAroInfo(aroInfo);
            linkBar.setActivity(this);
            if (twink) {
                linkBar.twinkStart();
            }
        }
    }

	private void showVideoContentView() {
		// video
		showLinkBar(true);
		toVideoBtn();
	}

	private void showImageContentView() {
		showLinkBar(true);
		toVideoBtn();
	}

	private void show3DContentView() {
		showLinkBar(true);
		toVideoBtn();
		btnReset3D.setVisibility(View.VISIBLE);
	}

	private void showSoundContentView() {
		showLinkBar(true);
		// Sound content hides capture controls and the camera switch, and exitContentMode brings
		// the record group back.
		recordGroupLayout.setVisibility(View.GONE);
		switchCameraBtn.setVisibility(View.GONE);
		// 有缩略图时在音频地址末尾附加上#和缩略图地址
		if (TextUtils.isEmpty(aroInfo.thumbnailURL)) {
			FARUnityPlayerUtils.onLoadMusic(aroInfo.aroURL);
		} else {
			FARUnityPlayerUtils.onLoadMusic(aroInfo.aroURL + "#" + aroInfo.thumbnailURL);
		}
	}

	private void showTextContentView() {
		// Text content forces photo mode and hides the video switch and makes it unclickable; type
		// "1" cleanup in exitContentMode reverses this.
		showLinkBar(true);
		FARUnityPlayerUtils.onLoadText(aroInfo.displayText);
		toPhotoBtn();
		shutterBtn.setVisibility(View.VISIBLE);
		shutterBtn.setEnabled(true);
		tvSwitch2VideoTextVideo.setVisibility(View.GONE);
		switchToVideo.setClickable(false);
	}

	private void showLinkContentView() {
		// 打开网页链接
		FARHideAll();
		String link = this.aroInfo.linkAddress;
		// openLinkMode "0" hands the link to the subclass through onFARLinkInfo; any other value
		// shows the web link dialog with snsMessage.
		if (TextUtils.equals("0", aroInfo.openLinkMode)) {


			onFARLinkInfo(link);

		} else {
			scanDialogSession.showWebLinkDialog(link,aroInfo.snsMessage);
		}
	}

	/**
     * 设置为扫描中状态
     */
    public void enterScanningMode() {
        // Scanning state: the first-time hint is hidden, and the scan restarts only when auto scan
        // is on.
        state = 3;
        FARHideAll();
        scanOverlay.setVisibility(View.VISIBLE);
        scanHintText.setVisibility(View.GONE);
        if (isAutoScan) {
            FARRestartScan();
        }
    }
    /**
     * 在handler接收
     */
    Runnable toScanRunnable = new Runnable() {

        // Posted by enterSplashMode with a 1000 ms delay and removed by exitSplashMode; when it
        // runs it replaces the splash with scan mode.
        @Override
        public void run() {
            splashOverlay.setVisibility(View.GONE);
            enterScanMode();
        }
    };

    /**
	 * 加载Gif 显示圆环
	 */
	public void loadGif() {
		// Content mode follows only when a target description has already arrived.
		if(aroInfo!=null){
            enterContentMode();
		}
	}

	/**
	 * 加载Gif出错
	 */
	public void loadGifError() {
		if(aroInfo!=null){
            // On error, the progress and close controls are hidden and a dialog is shown, but
            // state stays 5.
            if (loadBar != null) {
            	loadBar.setVisibility(View.GONE);
            	closeDownloadButton.setVisibility(View.GONE);
			}
            
            //开启消息框提示
            scanDialogSession.showGifError();
		}
	}

    /***************接口方法***********/
    @Override
    protected void onFARInitDone() {
        // 初始化完成后进入扫描状态
        enterScanMode();
    }

    @Override
    protected void onFARInitError(String error) {
        // The error string chooses the outcome: one dialog for no network, the camera permission
        // dialog for INIT_ERROR, and a general failure dialog for anything else.
        if (TextUtils.equals("INIT_ERROR_NO_NETWORK_CONNECTION", error)) {
            // 设备无可用网络
            scanDialogSession.showDialog(11);
        } else if (TextUtils.equals("INIT_ERROR", error)) {
            // 未获取到相机权限
            noCameraPermissionDialog();
        } else {
            // 初始化失败
            scanDialogSession.showDialog(10);
        }
    }

    @Override
    public void onFARScanning() {
        // 开始扫描
        statusBar.setText(R.string.scanning);

        // While scanning, the status bar is shown with the scanning text, color and background;
        // onFARUnScanning hides it again.
        int textColor = getResources().getColor(R.color.far_scanning_text);
        statusBar.setTextColor(textColor);
        statusBar.setBackgroundResource(R.drawable.far_scanning);

        statusBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFARUnScanning() {
        // 结束扫描
        statusBar.setVisibility(View.GONE);
    }

    @Override
    protected void onFARScanAroSuccess() {
        // 扫描成功
        exitScanningMode();
        enterScanedMode();
    }

    @Override
    protected void onFARGetAroSuccess(AroInfo info) {
        // 获取aroinfo成功：info只有aroinfo
        enterLoadingMode();
        // aroInfo is assigned after enterLoadingMode, which does not read it; later steps such as
        // enterContentMode do.
        aroInfo = info;
    }

    @Override
    protected void onFARGetAroError(int error) {
        // Codes -3, 24 and 25 show a dialog and restart scanning; 31 shows a dialog that cannot be
        // cancelled and whose button closes the activity; 15 in found state returns to scan mode
        // unless paused; other codes are ignored.
        switch (error) {
            case -3:
                scanDialogSession.showDialog(-3);
                restartScan();
                break;
            case 31:
                final Dialog dialog = DialogUtil.createMessageDialog(mContext, getString(R.string.no_sdcard_permission),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick (DialogInterface dialog,int which){
                            FARScanActivity.this.finish();
                            dialog.dismiss();
                        }
                    }, -1);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case 15:
                if (state == 4) {
                    exitScanedMode();
                    if (!isOnPause) {
                        enterScanMode();
                    }
                }
                break;
            case 24:
            case 25:
                scanDialogSession.showDialog(error);
                restartScan();
                break;
            default:
                break;
        }
    }

    private void restartScan() {
        // Acts only when auto scan was off: it turns auto scan on and restarts the scan, while a
        // scan already on auto is left alone.
        if(!isAutoScan){
            isAutoScan = true;
            FARRestartScan();
        }
    }
    
    @Override
    protected void onFARDownloadAroSuccess(AroInfo info) {
        // The info argument is not used; enterContentMode reads the aroInfo field set earlier by
        // onFARGetAroSuccess.
        enterContentMode();
    }
    
    @Override
    protected void onFARDownloadAroError(int error) {
    	// Download errors only show a dialog; the loading overlay and state 5 remain.
    	scanDialogSession.showDialog(error);
    }
    
    @Override
    protected void onFARDownloadProgress(int process) {
    	// Progress is in the units of the max of 360 set by enterLoadingMode.
    	loadBar.updateProgress(process);
    }

    /***************接口方法***********/


    /**
     * =======================状态切换方法
     */

    // 进入首页
    public void enterSplashMode() {
        // Splash state: if cloud recognition is ready but camera permission is missing, the
        // blocking dialog is shown; otherwise any open dialog is cancelled and, when not paused,
        // scanning is scheduled for 1000 ms later or the scene is reloaded.
        state = 1;
        FARHideAll();
        splashOverlay.setVisibility(View.VISIBLE);
        if (rootLayout != null){
            rootLayout.setVisibility(View.VISIBLE);
            rootLayout.bringToFront();
        }
        if (isCloudRecoInited && !FARPermissionUtils.isCameraPermission(mContext)) {
            noCameraPermissionDialog();
        } else {
            if (noPermDialog != null && noPermDialog.isShowing()) {
                noPermDialog.cancel();
            }
            if (!isOnPause) {
                // 需要在activity的onresume内调用
                if (isCloudRecoInited)
                    scanHandler.postDelayed(toScanRunnable, 1000);
                else if (isUnCloudInitedOnpause) {
                    FARUnityPlayerUtils.reloadScene();
                }
            }
        }
    }


    private void noCameraPermissionDialog() {
        // Built once and reused; it cannot be cancelled, so the only way out is its button.
        if (noPermDialog == null) {
            noPermDialog = com.bravano.findarsdk.util.DialogUtil.createMessageDialog(FARScanActivity.this,
                FARScanActivity.this.getApplicationContext().getString(R.string.not_camera_permission),
                FARScanActivity.this.getApplicationContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent localIntent = new Intent();
                            // Opens the system page for this app, because the activity finishes
                            // right after and the intent must start in its own task.
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // 判断版本大于等于9
                            if (Build.VERSION.SDK_INT >= 9) {
                                // Version 9 and later use the application details settings action
                                // with a package URI; older versions use the explicit settings
                                // component with the package as an extra.
                                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.setData(Uri.fromParts("package",
                                    FARScanActivity.this.getPackageName(), null));
                            }
                            // 判断版本小于等于8
                            else if (Build.VERSION.SDK_INT <= 8) {
                                localIntent.setAction(Intent.ACTION_VIEW);
                                localIntent.setClassName("com.android.settings",
                                    "com.android.settings.InstalledAppDetails");
                                localIntent.putExtra("com.android.settings.ApplicationPkgName",
                                    FARScanActivity.this.getPackageName());
                            }
                            FARScanActivity.this.startActivity(localIntent);
                            // If starting the settings page throws, the process is killed, because
                            // no other exit is offered.
                            FARScanActivity.this.finish();
                        } catch (Exception e) {
                            // 无法打开设置页面时结束进程
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                }, -1);
        }
        // The dialog is shown only when not already on screen, so repeated calls leave one dialog.
        if (!noPermDialog.isShowing()) {
            noPermDialog.setCancelable(false);
            noPermDialog.show();
        }
    }


    /**
     * =======================生命流程使用方法到此为止
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume, so the screen-off flag is cleared here and
        // resuming does not go to splash for that reason. Request codes 4 to 7 set state 2 so the
        // foreground branch of onResume enters scan mode, and 6 first marks the app as foreground,
        // falling through into the same branch.
        if (screenReceiver != null) {
            screenReceiver.setScreenOff(false);
        }
        if (scanDialogSession != null) {
            scanDialogSession.clear();
        }
        switch (requestCode) {
            case 6:
                isAppOnForeground = true;
                // 继续执行下面的分支
            case 5:
            case 4:
            case 7:
                state = 2;
                break;
            default:
                break;
        }
    }

    /*************************/
    public void FARHideAll(){
        // Every enter method calls this first; clearing the handler cancels delayed moves, and the
        // custom layout and capture controls are not touched.
        scanHandler.clear();
        splashOverlay.setVisibility(View.GONE);// 隐藏启动页面背景
        scanOverlay.setVisibility(View.GONE);
        contentOverlay.setVisibility(View.GONE);
        loadBar.setVisibility(View.GONE);// 隐藏下载状态
        statusBar.setVisibility(View.GONE);
        closeDownloadButton.setVisibility(View.GONE);
    }
    public void setClickNotAll(){
        // setClickNotAll and setClickCanAll toggle the same five controls, so each call undoes the
        // other.
        shutterBtn.setEnabled(false);
        switchToVideo.setEnabled(false);
        jump2album.setEnabled(false);
        closeContentBtn.setEnabled(false);
        switchCameraBtn.setEnabled(false);
    }
    public void setClickCanAll(){
        shutterBtn.setEnabled(true);
        switchToVideo.setEnabled(true);
        jump2album.setEnabled(true);
        closeContentBtn.setEnabled(true);
        switchCameraBtn.setEnabled(true);
    }

    /**
     * activity退出
     */
    public void exitScanActivity() {
        // Only scan mode (pending message) and scanning (running task) need cleanup; every other
        // state does nothing.
        switch (state) {
            case 2:
                // 中间文字显示状态
                exitScanHandler();
                break;
            case 3:
                // 扫描状态
                stopScanning();
                break;
        }
    }
    /**
     * 创建SoundPool
     */
    private void createSound() {
        // Up to 10 streams on the music stream; if the click asset cannot be opened, the pool
        // exists without a loaded sound.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        AssetManager assetManager = getAssets();
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = assetManager.openFd("camera_click.ogg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetFileDescriptor != null) {
            soundID = soundPool.load(assetFileDescriptor, 1);
        }
    }








    @Override
    protected void userIdError() {
        // After the base class handles the wrong user id, a dialog tells the user.
        super.userIdError();
        scanDialogSession.showWrongUserDialog();
    }
	/*********需要子类继承的方法*****************/
	/**
	 * 保存录像的方法
	 * @param recordFilePath
	 */
	public void onFARRecordSuccess(File recordFilePath) {

	}
	/**
	 * 取消录像的方法
	 */
	public void onFARRecordCancel() {

	}


	/**
	 * 拍照成功后的回调方法
	 * @param snapshotFilePath
	 */
	public void onFARSnapshotSuccess(String snapshotFilePath) {

	}


	/**
	 * Subclass hook, called from showLinkContentView when openLinkMode is "0"; the default does
	 * nothing.
	 */
	public void onFARLinkInfo(String link){
	}
	/**
	 * Empty default for subclasses to override.
	 */
	public void onFARLinkBar(String link,String snsMessage,boolean shouldSocial){

	}
    /**
     * Empty default for subclasses to override.
     */
    public void onFARLinkBar(String link,String snsMessage) {
    }
    /*********需要子类继承的方法*****************/

    public void setFARAlbumShow(boolean visiable){
        // Only visibility is set here; the click action comes from setFARAlbumOnClickListener.
        if(visiable){
            jump2album.setVisibility(View.VISIBLE);
        }else{
            jump2album.setVisibility(View.GONE);
        }
    }
    public void setFARAlbumOnClickListener(View.OnClickListener l) {
        jump2album.setOnClickListener(l);
    }

    public void setFARScanLogo(int id) {
        // Replaces the logo image inside the scan overlay.
        scanLogo.setImageResource(id);
    }

    public void setFARScanLogo(Bitmap bitmap) {
        scanLogo.setImageBitmap(bitmap);
    }

    public void setFARSplash(int id) {
        // Replaces the splash background shown in state 1.
        farSplashBackground.setImageResource(id);
    }
    public void setFARSplash(Bitmap bitmap) {
        farSplashBackground.setImageBitmap(bitmap);
    }

    public void setFARCustomLayout(View view) {
        // Views are added, not replaced, so repeated calls stack them; FARHideAll never hides this
        // layout, so they stay visible in every mode.
        customLayout.addView(view);
    }

    public void setAutoScan(boolean isAutoScan) {
        // With false, enterScanMode schedules no scan and enterScanningMode does not restart one
        // until an exit method or restartScan sets it back to true.
        this.isAutoScan = isAutoScan;
    }

    public void showRecordGroupLayout() {
        // Lets a subclass show or hide the record group outside the mode methods, which may change
        // it again on the next mode change.
        recordGroupLayout.setVisibility(View.VISIBLE);
    }

    public void hideRecordGroupLayout() {
        recordGroupLayout.setVisibility(View.GONE);
    }

    public void hideScanHintText() {
        // Hides the first-time hint early; isShownHint is unchanged, so the first scan still waits
        // 2000 ms.
        scanHintText.setVisibility(View.GONE);
    }
    
    public void linkBarStopTwink() {
        // The null check allows calls before the views are set up.
        if (linkBar != null) 
          linkBar.twinkStop();
    }
}
