/*
 * Runs the main AR scanning screen as a state machine held in the int field state. The screen
 * moves through splash, scanning, target found, download, content display and snapshot. Lifecycle
 * callbacks, the back key and the button listeners call exit and enter methods in pairs, and each
 * enter method calls hideCmps before showing the widgets of its state. The AR engine reports
 * through the ScanController overrides, a search result is passed to GetVuforiaJsonTask on the UI
 * thread, and work queued on taskManager advances the state through public methods such as
 * getAroInfoSucceed, startLoadAroTask and onSaveSnapshotFinish. Push registration, the database
 * switch and the screen and new-push receivers are set up in onCreate, and the receivers are
 * removed in onDestroy.
 */
package com.garvelio.poohar.scan;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.WebViewActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.application.ApplicationException;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.AppInfo;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.GpsInfo;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.entity.UserInfo;
import com.garvelio.poohar.entity.VuforiaInfo;
import com.garvelio.poohar.global.LocationTracker;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.history.detail.ImageHistoryDetailActivity;
import com.garvelio.poohar.history.detail.PluralImageHistoryDetailActivity;
import com.garvelio.poohar.history.detail.SoundHistoryDetailActivity;
import com.garvelio.poohar.history.detail.TextHistoryDetailActivity;
import com.garvelio.poohar.history.detail.VideoHistoryDetailActivity;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.PushDetailActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.push.task.ChangeDataBaseTask;
import com.garvelio.poohar.push.task.GCMRegisterTask;
import com.garvelio.poohar.push.task.GetUnreadPushCountTask;
import com.garvelio.poohar.push.task.RegisterDeviceTask;
import com.garvelio.poohar.scan.download.DownloadAroTask;
import com.garvelio.poohar.scan.download.DownloadPluralImageTask;
import com.garvelio.poohar.scan.download.mgr.TaskManager;
import com.garvelio.poohar.scan.handler.ScanHandler;
import com.garvelio.poohar.scan.task.DeleteAroTask;
import com.garvelio.poohar.scan.task.DownloadSoundThumnailTask;
import com.garvelio.poohar.scan.task.GetAroInfoTask;
import com.garvelio.poohar.scan.task.GetVuforiaJsonTask;
import com.garvelio.poohar.scan.task.Load3DModelTask;
import com.garvelio.poohar.scan.task.LoadImageTask;
import com.garvelio.poohar.scan.task.LoadPluralImageTask;
import com.garvelio.poohar.scan.task.LoadVideoTask;
import com.garvelio.poohar.scan.task.SaveSnapshotTask;
import com.garvelio.poohar.scan.ui.GpsImageLayout;
import com.garvelio.poohar.scan.ui.GpsOutSideLayout;
import com.garvelio.poohar.scan.ui.LinkBar;
import com.garvelio.poohar.scan.ui.PluralImageBox;
import com.garvelio.poohar.scan.ui.ScanBox;
import com.garvelio.poohar.scan.ui.ScanGLSurfaceView;
import com.garvelio.poohar.scan.ui.ScanMessageBox;
import com.garvelio.poohar.scan.ui.ScanRenderer;
import com.garvelio.poohar.scan.ui.ShutterFlashView;
import com.garvelio.poohar.scan.ui.SoundLayout;
import com.garvelio.poohar.scan.ui.SplashImageView;
import com.garvelio.poohar.scan.ui.StatusBar;
import com.garvelio.poohar.scan.ui.TextLayout;
import com.garvelio.poohar.setting.mobile.MobileSettingActivity;
import com.garvelio.poohar.setting.pad.PadSettingActivity;
import com.garvelio.poohar.stanlly.ScanGetStanllyKeyTask;
import com.garvelio.poohar.tutorial.TutorialActivity;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.ui.LoadBar;
import com.garvelio.poohar.util.AppUtil;
import com.garvelio.poohar.util.CameraUtil;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.FileUtil;
import com.garvelio.poohar.util.PackageUtil;
import com.garvelio.poohar.util.StatiaUtil;
import com.lorberen.ar.jni.ScanJni;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.vuforia.CameraDevice;
import com.vuforia.ObjectTracker;
import com.vuforia.State;
import com.vuforia.TargetFinder;
import com.vuforia.TargetSearchResult;
import com.vuforia.Trackable;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity implements these listener interfaces itself. initViews and the show methods
 * register this instance with the bottom bar, the orientation listener, the sound and text layouts
 * and both GPS layouts, so their events come straight back here.
 */
public class ScanActivity extends Activity implements ScanController,
		BottomBar.OnBottonBarClickListener, ScanOrientationEventListener.OnOrientationChangedListener,
		SoundLayout.Callbacks, TextLayout.Callbacks, GpsOutSideLayout.GpsMsgOutsideClickListener,
		GpsImageLayout.GpsImageClickListener {

	/**
	 * Created and initialised in initParams before any view exists, then shared with the renderer
	 * and GL view in initGLView. Most lifecycle methods touch it only while isARRunning reports
	 * true.
	 */
	public ARSession arSession;
	/**
	 * Carries the delayed splash runnable, message 3 queued by enterScanMode and the plural-image
	 * hide runnable. hideCmps calls clear on it at every state change.
	 */
	public ScanHandler scanHandler;
	/**
	 * 当前状态：1启动画面，2扫描，3扫描中，4扫描成功，5下载中，6内容播放，7/8拍照中
	 */
	public int state;
	private RelativeLayout rootLayout;
	public ScanOrientationEventListener scanOrientationEventListener;
	private SplashImageView splashIV;
	private LinearLayout splashLoading;
	private ImageView logoIV;
	private ScanBox scanBox;
	private ScanMessageBox scanHintText;
	private PluralImageBox pluralImageBox;
	private LinkBar linkBar;
	private StatusBar statusBar;
	public LoadBar loadBar;
	private SoundLayout soundLayout;
	public TextLayout textLayout;
	/**
	 * Set only by the shutter listener for aroType "1". It holds a copy of the scroll view's
	 * drawing cache, or null when no cache was available, and keeps its old value for other types.
	 */
	public Bitmap textBitmap; // 文本区域截图
	private GpsOutSideLayout gpsOutSideLayout;
	private GpsImageLayout gpsImageLayout;
	private ImageButton switchCameraBtn;
	private ImageButton closeDownloadButton;
	private ImageButton infoButton;
	private ImageButton shutterBtn;
	private ImageButton closeContentBtn;
	private BottomBar bottomBar;
	/**
	 * Queue for background work. The exit methods call stop on it, and onDestroy stops it and sets
	 * it to null, which is why the teardown paths check it for null.
	 */
	public TaskManager taskManager;
	/**
	 * Content record of the current target. getAroInfoSucceed sets it and enterScanMode clears it.
	 * The loading, content and snapshot paths read its fields without a null check, so it must be
	 * set from loading mode on.
	 */
	public AroInfo aroInfo;
	private ShutterFlashView shutterFlash;
	/**
	 * Filled from the display size when the shutter is pressed. saveSnapshot reads its x and y, so
	 * a snapshot can only be saved after a shutter click has set it.
	 */
	public Point screenSize;
	private ImageView gpsOffBtn;
	private ImageView gpsOnBtn;
	private ImageView gpsHelpBtn;
	public ScanRenderer scanRenderer;
	public ScanGLSurfaceView glView;
	private AppApplication application;
	/**
	 * Launch extras. Each one defaults to an empty string when its key is missing, and all three
	 * stay null when the intent carries no extras at all.
	 */
	private String from;
	private String pushID;
	private String aroID;
	private VideoPlayerHelper videoPlayerHelper;
	public ScanDialogSession scanDialogSession;
	private AppInfo appInfo;
	private UserInfo userInfo;
	private PushInfo pushInfo;
	private VuforiaInfo vuforiaInfo;
	private SettingInfo settingInfo;
	private Context context;
	/**
	 * The orientation listener's toDegrees, taken at shutter time just before the listener is
	 * disabled. The saved picture therefore keeps the angle of the moment of capture.
	 */
	public float snapshotDegree;
	private LocationTracker locationTracker;
	/**
	 * True from onPause until the next onResume. Asynchronous entry points check it so that they
	 * start no GL view, camera, task or splash timer while the screen is hidden.
	 */
	public boolean isOnPause;
	/**
	 * The last negative TargetFinder status already shown as a toast. onResume resets it to 0, so
	 * the same error can be shown again after the user returns.
	 */
	private int currentCode = 0;
	/**
	 * Set when the stored version name differs from the package's. Together with isFirstOpenApp it
	 * makes onInitARDone start the tutorial instead of scanning.
	 */
	private boolean isUpdate;
	private boolean isFirstOpenApp;
	/**
	 * Guards addGLView so the GL view is added to the content only once, whether onInitARDone or
	 * onStart reaches it first.
	 */
	private boolean isGLViewadded;
	/**
	 * Sampled in onStop. onResume uses it to choose between replaying the splash, when the whole
	 * app had gone to the background, and going straight back to scanning.
	 */
	private boolean isAppOnForeground;
	/**
	 * True on first install or after an update. enterScanMode shows the GPS explanation image once
	 * and then clears it.
	 */
	private boolean isShowGpsImage;
	private ScreenReceiver screenReceiver;
	/**
	 * Set by the sound and text full-screen switches. While it is true, OnOrientationChanged does
	 * not redraw the link bar.
	 */
	private boolean isAroFullScreen;
	private ExecutorService executorService;
	private LocationManager locationManager;
	private NewPushBroadcastReceiver newPushBroadcastReceiver;
	/**
	 * Reset to 0 by enterScanMode and exitContentMode. onSaveSnapshotFinish turns 2 into 0 and 3
	 * into 4 and leaves any other value unchanged.
	 */
	public int videoPausedType;
	/**
	 * Raised at the start of exitContentMode so that orientation events arriving during teardown
	 * do not redraw content widgets. enterContentMode lowers it again.
	 */
	private boolean isExitContentMode;

	/**
	 * 启动画面结束后，AR运行中则进入扫描状态
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Posted 2000 ms after the splash is entered. If AR is not running yet, it does
			// nothing, and scanning is then entered by onInitARDone or by a later onResume.
			if (arSession.isARRunning()) {
				splashIV.setVisibility(View.GONE);
				enterScanMode();
			}
		}
	};


	/**
	 * activity创建时调用，初始化操作
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launcher icon is tapped while the app already has a task, this extra copy
		// finishes at once and the existing screen stays in front. It returns before any field is
		// set, which is why onDestroy checks fields for null.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		// The order matters. initParams creates the handler, AR session and settings that
		// initViews and initGLView read, and enterSplashMode uses the views found by initViews.
		setContentView(R.layout.camera_overlay);
		initApp();
		initParams();
		initViews();
		initEventListeners();
		enterSplashMode(true);
		// changeDB runs before pushRegister, so any clearing of the stored device ID and token
		// files happens before registration reads them.
		changeDB();
		pushRegister();
	}

	/**
	 * activity启动时调用
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Acts only once AR runs. On the very first start, initialisation may still be pending,
		// and in that case onInitARDone adds the GL view itself.
		if (arSession != null && arSession.isARRunning()) {
			if (!isGLViewadded) {
				addGLView();
			}
			if (glView != null) {
				glView.onStart();
			}
			arSession.onStart();
		}

	}

	/**
	 * activity可见时调用，相应数据更新操作，更新扫描btn，确认是否进入扫描状态
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, and each call creates a new single-thread executor for the
		// unread-count request.
		getUnreadPushCount();
		isOnPause = false;
		currentCode = 0;
		settingInfo.updateLanguage();
		if (bottomBar != null) {
			bottomBar.setScanBtnLight();
		}
		if (arSession != null && arSession.isARRunning()) {
			if (glView != null) {
				glView.onResume();
			}
			arSession.onResume();
			// A return from a notification skips the splash. The flag is cleared so that later
			// resumes follow the normal path.
			if (appInfo.getIsFromNotific()) {
				enterScanMode();
				appInfo.setIsFromNotific(false);
			} else {
				// Only states 1 to 6 are restored here, and the snapshot states 7 and 8 are left
				// alone. If the whole app had been in the background, the splash is replayed
				// without the loading spinner. If the screen had been turned off, the screen flag
				// is reset and the splash is replayed. Otherwise scanning resumes at once.
				if (!isAppOnForeground) {
					if (state == 1 || state == 2 || state == 3 || state == 4
							|| state == 5 || state == 6) {
						enterSplashMode(false);
					}
				} else {
					if (state == 1 || state == 2 || state == 3 || state == 4
							|| state == 5 || state == 6) {
						if (screenReceiver.isScreenOff()) {
							screenReceiver.setScreenOff(false);
							enterSplashMode(false);
						} else {
							enterScanMode();
						}
					}
				}
			}
			// Set back to true only after the choice above, so each value sampled in onStop
			// governs exactly one resume.
			isAppOnForeground = true;
		}

	}

	/**
	 * activity不可见时调用，退出当前所处的状态
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isOnPause = true;
	
		// On first launch the splash is left as it is. Otherwise its pending runnable is removed,
		// so it cannot switch to scan mode while the screen is paused.
		if (state == 1 && !isFirstOpenApp) {
			exitSplashMode();
		}
	
		if (arSession != null && arSession.isARRunning()) {
			// Each state is torn down by its own exit method, and none of them changes state.
			// onResume therefore still sees the old value and decides from it what to restore.
			// Content and snapshot states exit without animation.
			switch (state) {
			case 2:
				exitScanMode();
				break;
	
			case 3:
				exitScanningMode();
				break;
	
			case 4:
				exitScanedMode();
				break;
	
			case 5:
				exitLoadingMode();
				break;
	
			case 6:
			case 7:
			case 8:
				exitContentMode(false);
				break;
	
			default:
				break;
			}
		}
	
	}

	/**
	 * activity停止时调用
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (arSession != null && arSession.isARRunning()) {
			if (glView != null)
				glView.onStop();
	
			arSession.onStop();
			scanDialogSession.clear();
	
			// Sampled after the AR stop. onResume uses it to tell leaving the app apart from one
			// of the app's own screens covering this one.
			isAppOnForeground = AppUtil.isAppOnForeground(context);
			locationTracker.onStop();
		}
	}

	/**
	 * activity销毁时，停止AR及各个任务的线程，回收各控件的资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receivers are removed on every destroy. The AR, task, video, database and
		// orientation teardown below runs only when the app is no longer in the foreground.
		deinitScreenReceiver();
		unRegisterNewPushBroadcastReceiver();
		// Null only in the launcher copy that finished at once; it leaves the running screen's listener.
		if (locationManager != null) {
			locationManager.removeUpdates(GpsInfo.locationListener);
		}
		if (!AppUtil.isAppOnForeground(this.getApplicationContext())) {
			if (arSession != null) {
				try {
					// A failure of stopAR is only logged, so the remaining resources are still
					// released.
					arSession.stopAR();
				} catch (ApplicationException e) {
					e.printStackTrace();
				}
			}
	
			deinitViews();
			if (taskManager != null) {
				taskManager.stop();
				taskManager = null;
			}
	
			if (videoPlayerHelper != null) {
				videoPlayerHelper.deinit();
				videoPlayerHelper = null;
			}
	
			if (context != null) {
				// Both DAO singletons are fetched and closed through the application context.
				AroDao.getInstance(context).close();
				SnapshotDao.getInstance(context).close();
			}
			if (scanOrientationEventListener != null) {
				scanOrientationEventListener.disable();
			}
		}
	}

	/**
	 * 初始化屏幕接受者
	 */
	private void initScreenReceiver() {
		// Screen off, unlock, screen on and locale changes all go to ScreenReceiver, and onResume
		// reads its isScreenOff flag. The receiver is registered on the application context, so it
		// has to be unregistered on that same context.
		screenReceiver = new ScreenReceiver();
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		context.registerReceiver(screenReceiver, filter);
	}

	/**
	 * 反初始化屏幕接受者
	 */
	private void deinitScreenReceiver() {
		// The null check makes a second call harmless, and it covers the launcher copy that
		// finished before registering.
		if (screenReceiver != null) {
			context.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {

		// The widgets are re-laid out in place for the new configuration: language, AR session,
		// overlay widgets, bottom bar and both GPS layouts receive config.orientation.
		super.onConfigurationChanged(config);
		settingInfo.updateLanguage();
		arSession.onConfigurationChanged();
		updateUiOnOrientationChanged();
		if (bottomBar != null) {
			bottomBar.setBottomBarLayout(config.orientation);
		}
		gpsOutSideLayout.showOutRl(config.orientation);
		gpsImageLayout.showGpsImage(config.orientation);
	}

	private void updateUiOnOrientationChanged() {
		splashIV.onOrientationChanged();
		// The scan box receives the current state so that it can lay out whichever of its views is
		// showing.
		scanBox.onOrientationChanged(state);
		statusBar.onOrientationChanged();
		scanHintText.onOrientationChanged();
		loadBar.onOrientationChanged();
	}

	private void deinitViews() {
		// The flash view is the only widget here that needs an explicit destroy call.
		if (shutterFlash != null)
			shutterFlash.onDestroy();
	}

	/**
	 * 返回键：退出当前状态，并根据状态关闭界面或返回扫描状态
	 */
	@Override
	public void onBackPressed() {
		if (arSession.isARRunning()) {
			// Back is ignored during the splash and while a snapshot is in progress (states 1, 7
			// and 8). It is also ignored before AR runs.
			if (1 == state || 7 == state || 8 == state) {
				return;
			}
	
			// The first switch tears down the current state without changing it, so the second
			// switch sees the same value. Back while scanning closes the activity. Back from
			// loading or content returns to scanning only for types 100, 4, 6 and 5. For example,
			// type 1 content calls exitContentMode(true), stays in state 6, and returns to
			// scanning only when onExitAnimationFinished fires.
			switch (state) {
			case 2:
				exitScanMode();
				break;
	
			case 3:
				exitScanningMode();
				break;
	
			case 4:
				exitScanedMode();
				break;
	
			case 5:
				exitLoadingMode();
				break;
	
			case 6:
				exitContentMode(true);
				break;
	
			default:
				break;
			}
	
			switch (state) {
			case 2:
			case 3:
			case 4:
				this.finish();
				break;
			case 5:
			case 6:
				if (TextUtils.equals(aroInfo.aroType, "100")
						|| TextUtils.equals(aroInfo.aroType, "4")
						|| TextUtils.equals(aroInfo.aroType, "6")
						|| TextUtils.equals(aroInfo.aroType, "5")) {
					enterScanMode();
				}
				break;
	
			default:
				break;
			}
	
		}
	}

	/**
	 * 初始化APP：生成sd卡目录，删除文件
	 */
	private void initApp() {
		InitApp initApp = new InitApp();
		initApp.setActivity(this);
		initApp.initSdCardDirs();
		initApp.deleteFiles();
	}

	/**
	 * 初始化参数：AR，信息的载入，视频的加载，extra的获取到等
	 */
	private void initParams() {
		// Fields are built on the application context, so the settings and info objects do not
		// hold this activity.
		application = (AppApplication) this.getApplication();
		context = this.getApplicationContext();
		vuforiaInfo = new VuforiaInfo(context);
		settingInfo = new SettingInfo(context);
		appInfo = new AppInfo(context);
		userInfo = new UserInfo(context);
		pushInfo = new PushInfo(context);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		// With no extras bundle the three fields stay null. TextUtils.equals treats null as not
		// equal to "Notification", so the normal start path follows.
		if (bundle != null) {
			from = bundle.getString("FROM_ACTIVITY", "");
			pushID = bundle.getString("PUSH_ID", "");
			aroID = bundle.getString("ARO_ID", "");
		}
	
		// Either a first install or a changed version turns on the one-time GPS image. Versions
		// are compared as strings, so any difference counts as an update.
		if (appInfo.isFirstInstall()) {
			isFirstOpenApp = true;
			isShowGpsImage = true;
		}
	
		if (!TextUtils.equals(appInfo.getVersionName(),
				PackageUtil.getVersionName(this))) {
			isUpdate = true;
			isShowGpsImage = true;
		}
	
		scanDialogSession = new ScanDialogSession();
		scanDialogSession.setActivity(this);
		// deviceType is stored on the application before the views are set up, because initViews
		// passes it to several widgets. In this class the value 1 selects the portrait splash and
		// the mobile settings screen.
		application.deviceType = DeviceUtil.getDeviceType(this);
		taskManager = new TaskManager();
		scanHandler = new ScanHandler(this);
	
		// The session is created with this activity and initialised at once. onInitARDone handles
		// the outcome of initialisation.
		arSession = new ARSession(this);
		arSession.initAR(this);
	
		videoPlayerHelper = new VideoPlayerHelper();
		videoPlayerHelper
				.setOnPreparedListner(new VideoPlayerHelper.OnPreparedListner() {
					@Override
					public void onPrepared() {
						ScanJni.setVideoDimension(
								videoPlayerHelper
										.getVideoWidth(),
								videoPlayerHelper
										.getVideoHeight(),
								scanOrientationEventListener.orientation);
						scanRenderer.startShowVideo();
					}
				});
	
		videoPlayerHelper.init();
	
		initScreenReceiver();
		registerNewPushBroadcastReceiver();
		isAppOnForeground = true;
		// The location tracker receives the database language. enterScanMode starts it only when
		// userInfo allows it.
		locationTracker = new LocationTracker(this, settingInfo.getDataBase());
		// The news URL is built once at startup from the database and UI languages.
		settingInfo.setNewsUrl(getNewsUrl());
	}

	/**
	 * 初始化View：初始化各个布局，及相对应的监听器
	 */
	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.camera_overlay_layout);
		splashIV = (SplashImageView) findViewById(R.id.splash);
		splashLoading = (LinearLayout) findViewById(R.id.splash_loading);
	
		closeDownloadButton = (ImageButton) findViewById(R.id.close_download_btn);
		logoIV = (ImageView) findViewById(R.id.scan_logo);
		scanBox = (ScanBox) findViewById(R.id.scan_box);
		scanHintText = (ScanMessageBox) findViewById(R.id.scan_start_layout);
		scanHintText.setDeviceType(application.deviceType);
		pluralImageBox = (PluralImageBox) findViewById(R.id.plural_image_box);
		pluralImageBox.setContext(this);
		statusBar = (StatusBar) findViewById(R.id.scan_status_bar);
		statusBar.setDeviceType(application.deviceType);
		loadBar = (LoadBar) findViewById(R.id.downloadBar);
		loadBar.setDeviceType(application.deviceType);
		loadBar.onOrientationChanged();
	
		switchCameraBtn = (ImageButton) findViewById(R.id.switch_camera_btn);
		infoButton = (ImageButton) findViewById(R.id.btn_info);
		shutterBtn = (ImageButton) findViewById(R.id.snapshot_btn);
		closeContentBtn = (ImageButton) findViewById(R.id.close_content_btn);
	
		// The bottom bar exists only when the isShowHistory resource is true. Otherwise bottomBar
		// stays null, and every later use checks for that.
		if (getResources().getBoolean(R.bool.isShowHistory)) {
			bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
			if (DeviceUtil.isPortrait(context)) {
				bottomBar.setBottomBarLayout(Configuration.ORIENTATION_PORTRAIT);
			} else {
				bottomBar.setBottomBarLayout(Configuration.ORIENTATION_LANDSCAPE);
			}
			bottomBar.onBottonBarClickListener = this;
	
		}
	
		gpsOffBtn = (ImageView) findViewById(R.id.gps_btn_off);
		gpsOnBtn = (ImageView) findViewById(R.id.gps_btn_on);
		gpsHelpBtn = (ImageView) findViewById(R.id.gps_help);
		gpsImageLayout = (GpsImageLayout) findViewById(R.id.gps_image_layout);
		gpsImageLayout.gpsImageClickListener = this;
		gpsOutSideLayout = (GpsOutSideLayout) findViewById(R.id.gps_outside);
		gpsOutSideLayout.gpsMsgOutsideClickListener = this;
	
		linkBar = (LinkBar) findViewById(R.id.aro_link_bar);
		linkBar.activity = this;
		shutterFlash = (ShutterFlashView) findViewById(R.id.shutter_flash);
		// The orientation listener receives the four content buttons and the device type, and it
		// reports changes back to OnOrientationChanged.
		scanOrientationEventListener = new ScanOrientationEventListener(this);
		scanOrientationEventListener.setInfoButton(infoButton);
		scanOrientationEventListener.setShutterBtn(shutterBtn);
		scanOrientationEventListener.setCloseContentButton(closeContentBtn);
		scanOrientationEventListener.setSwitchCameraBtn(switchCameraBtn);
		scanOrientationEventListener.setDeviceType(application.deviceType);
		scanOrientationEventListener
				.setOnOrientationChangedListener(this);
		scanOrientationEventListener.enable();
	
		// initGLView only builds the renderer and GL view. addGLView puts the view on screen
		// later.
		initGLView();
	}

	/**
	 * 初始化各个的监听事件
	 */
	private void initEventListeners() {
		/* 用于关闭下载 */
		closeDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing in state 4 leaves the activity entirely. In state 5 it returns to
				// scanning only when the renderer allows the download to be cancelled, and
				// otherwise the tap is ignored.
				switch (state) {
				case 4:
					exitScanedMode();
					ScanActivity.this.finish();
					break;
	
				case 5:
					if (scanRenderer.isCloseDownloadAroEnable()) {
						exitLoadingMode();
						enterScanMode();
					}
					break;
	
				default:
					break;
				}
			}
		});
	
		/* 用于关闭内容显示 */
		closeContentBtn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Types 100, 4, 6 and 5 return to scanning at once, and only from state 6. Type 1
				// only starts the text layout's exit, and scanning resumes in
				// onExitAnimationFinished. Any other type ignores the button.
				if (TextUtils.equals(aroInfo.aroType, "100")
						|| TextUtils.equals(aroInfo.aroType, "4")
						|| TextUtils.equals(aroInfo.aroType, "6")
						|| TextUtils.equals(aroInfo.aroType, "5")) {
					if (state == 6) {
						exitContentMode(true);
						enterScanMode();
					}
				} else if (TextUtils.equals(aroInfo.aroType, "1")) {
					exitContentMode(true);
				}
			}
		});
	
		/* 用于拍照 */
		shutterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screenSize = DeviceUtil
						.getScreenSize(ScanActivity.this);
				// The controls and the link bar stay disabled until onSaveSnapshotFinish enables
				// them again, so a second capture cannot start while one is in progress.
				shutterBtn.setEnabled(false);
				infoButton.setEnabled(false);
				closeContentBtn.setEnabled(false);
				linkBar.canNotClick();
	
				if (TextUtils.equals(aroInfo.aroType, "1")) {
					textLayout.textView.setEnabled(false);
					// The text is drawn here, on the UI thread, and SaveSnapshotTask puts it into
					// the snapshot.
					textLayout.scrollView.setDrawingCacheEnabled(true);
					// A cache copy is kept because the drawing cache is turned off right after the
					// copy is made. A null cache leaves textBitmap null.
					Bitmap cache = textLayout.scrollView.getDrawingCache();
					textBitmap = cache != null ? cache.copy(Bitmap.Config.ARGB_8888, false) : null;
					textLayout.scrollView.setDrawingCacheEnabled(false);
				}
	
				shutterFlash.show();
				// The angle is taken before the listener is disabled, so rotating during the
				// capture cannot change it. onSaveSnapshotFinish enables the listener again.
				snapshotDegree = scanOrientationEventListener.toDegrees;
				scanOrientationEventListener.disable();
	
				// State 7 makes back presses a no-op, and onPause tears it down like content.
				// onSaveSnapshotFinish returns the state to 6.
				state = 7;
			}
		});
	
		/* 用于切换前后镜头 */
		switchCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				arSession.switchCamera();
			}
		});
	
		/* 用于查看历史记录详情 */
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen is chosen by aroType: plural images when imageNames is
				// non-empty, single image otherwise. The result comes back with request code 5,
				// which onActivityResult maps to state 2.
				Intent intent = new Intent();
	
				intent.putExtra("aro_info",
						aroInfo);
				intent.putExtra("IS_FROMSCANINFO", true);
	
				if (TextUtils.equals(aroInfo.aroType, "100")) {
					intent.setClass(ScanActivity.this,
							VideoHistoryDetailActivity.class);
				} else if (TextUtils.equals(aroInfo.aroType, "4")) {
					if (!TextUtils.isEmpty(aroInfo.imageNames)) {
						intent.setClass(ScanActivity.this,
								PluralImageHistoryDetailActivity.class);
					} else {
						intent.setClass(ScanActivity.this,
								ImageHistoryDetailActivity.class);
					}
				} else if (TextUtils.equals(aroInfo.aroType, "5")) {
					intent.setClass(ScanActivity.this,
							SoundHistoryDetailActivity.class);
				} else if (TextUtils.equals(aroInfo.aroType, "1")) {
					intent.setClass(ScanActivity.this,
							TextHistoryDetailActivity.class);
				}
	
				startActivityForResult(intent, 5);
			}
		});
	
		/* 用于gps的帮助按钮 */
		gpsHelpBtn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The GPS help URL from resources is handed to whichever application handles a
				// VIEW intent. onClickGpsLink and onClickGpsImageInside do the same.
				intent.setAction("android.intent.action.VIEW");
				String helpUrl = getResources()
						.getString(R.string.gps_url);
				Uri content_url = Uri.parse(helpUrl);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
	
		/* 用于打开gps的定位 */
		gpsOffBtn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				if (locationManager != null) {
					// When both the GPS and the network provider are off, pending scan work stops
					// first: message 3 is removed in state 2, and the finder and tasks are stopped
					// in state 3. A dialog then asks for location to be enabled. With either
					// provider on, only the app's own GPS setting is switched on.
					if (!locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)
							&& !locationManager
									.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						switch (state) {
						case 2:
							scanHandler.removeMessages(3);
							break;
	
						case 3:
							stopScanning();
							break;
	
						default:
							break;
						}
						scanDialogSession
								.showMobileGpsOffDialog(getString(R.string.turn_on_mobile_gps));
					} else {
						settingInfo.setMobileGps(true);
						showGpsBtn();
					}
				}
			}
		});
	
		/* 用于关闭gps的定位 */
		gpsOnBtn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Switching off changes only the app's setting and the button shown, and it leaves
				// the system providers untouched.
				settingInfo.setMobileGps(false);
				showGpsBtn();
			}
		});
	}

	/**
	 * 切换到扫描状态：停止各种状态所对应的事件，消息的分发
	 */
	public void enterScanMode() {
		// The previous content record is dropped first, so every content path has to go through
		// getAroInfoSucceed again.
		aroInfo = null;
		state = 2;
		if (userInfo.isUserInfoAllow()) {
			locationTracker.onStart();
		}
	
		// state is set to 2 before hideCmps, so hideCmps leaves the bottom bar visible. It hides
		// the bar only outside states 2 and 3.
		hideCmps();
		videoPausedType = 0;
	
		// Scanning follows the sensor in every direction, while enterContentMode later locks the
		// screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		logoIV.setVisibility(View.VISIBLE);
		scanBox.showScanView();
		scanBox.setVisibility(View.VISIBLE);
		// GPS buttons appear only in builds where isMyapp is false, and only when the database
		// language is not Simplified Chinese. The same test gates the GPS image below.
		if (!getResources().getBoolean(R.bool.isMyapp)
				&& !TextUtils.equals(settingInfo.getDataBase(),
						Locale.SIMPLIFIED_CHINESE.getLanguage())) {
			showGpsBtn();
		}
	
		if (bottomBar != null) {
			bottomBar.setVisibility(View.VISIBLE);
		}
	
		if (rootLayout != null) {
			rootLayout.setBackgroundColor(Color.TRANSPARENT);
			rootLayout.setVisibility(View.VISIBLE);
			rootLayout.bringToFront();
		}
	
		/*
		 * 需要显示GPS说明图片时显示图片，否则显示扫描提示
		 */
		if ((isShowGpsImage
				&& !getResources().getBoolean(R.bool.isMyapp) && !TextUtils
					.equals(settingInfo.getDataBase(),
							Locale.SIMPLIFIED_CHINESE.getLanguage()))) {
			// The GPS image is shown once, in the current orientation. Otherwise the scan hint
			// appears and message 3 is queued for 2000 ms later, with any earlier copy removed so
			// that only one is pending.
			if (DeviceUtil.isPortrait(context)) {
				gpsImageLayout.showGpsImage(Configuration.ORIENTATION_PORTRAIT);
			} else {
				gpsImageLayout.showGpsImage(Configuration.ORIENTATION_LANDSCAPE);
			}
			gpsImageLayout.setVisibility(View.VISIBLE);
			isShowGpsImage = false;
		} else {
			scanHintText.setVisibility(View.VISIBLE);
			scanHandler.removeMessages(3);
			scanHandler.sendEmptyMessageDelayed(3,
					2000L);
		}
	
		if (aroInfo != null) {
			aroInfo = null;
		}
	
		application.sendSceenName(getResources().getString(
				R.string.screen_name_scan_start));
	}

	/**
	 * 进入扫描成功状态
	 */
	public void enterScanedMode() {
		// State 4 is set before hideCmps, so the bottom bar is hidden in this state. Message 2 is
		// sent to the handler right away.
		state = 4;
	
		hideCmps();
		scanDialogSession.clear();
		logoIV.setVisibility(View.VISIBLE);
		scanHandler.sendEmptyMessage(2);
		scanBox.showScanedView();
		application.sendSceenName(getResources().getString(
				R.string.screen_name_scan_complete));
	}

	/**
	 * 退出启动画面状态
	 */
	public void exitSplashMode() {
		hideCmps();
		scanHandler.removeCallbacks(runnable);
	}

	/**
	 * 退出扫描
	 */
	public void exitScanMode() {
		hideCmps();
		// Removes message 3 queued by enterScanMode, so it cannot fire after scanning has been
		// left.
		scanHandler.removeMessages(3);
	}

	/**
	 * 退出扫描中状态
	 */
	public void exitScanningMode() {
		hideCmps();
		// stopScanning does the same work without hiding widgets. showGpsOutSideView relies on
		// that to keep the screen while it shows its message.
		arSession.stopTargetFinder();
		if (taskManager != null) {
			taskManager.stop();
		}
	}

	/**
	 * 暂停扫描
	 */
	public void stopScanning() {
		arSession.stopTargetFinder();
		if (taskManager != null) {
			taskManager.stop();
		}
	}

	/**
	 * 退出已扫描状态
	 */
	public void exitScanedMode() {
		hideCmps();
		if (taskManager != null) {
			taskManager.stop();
		}
	
	}

	/**
	 * 退出加载状态
	 */
	public void exitLoadingMode() {
		hideCmps();
		if (taskManager != null) {
			taskManager.stop();
		}
	}

	/**
	 * 退出内容的播放状态
	 */
	public void exitContentMode(boolean withAnimation) {
		// Trackers stop first, and isExitContentMode is raised so that orientation events during
		// teardown are ignored. This method never changes state, and the caller decides what comes
		// next.
		arSession.stopTrackers();
		isExitContentMode = true;
		
		if (videoPlayerHelper != null) {
			videoPlayerHelper.unload();
		}
	
		// Outside the Simplified Chinese database, content marked "0" for history loses its whole
		// folder. Any other content goes through deleteAroFiles, which runs on this thread.
		if (!TextUtils.equals(settingInfo.getDataBase(),
				Locale.SIMPLIFIED_CHINESE.getLanguage())) {
			if (TextUtils.equals(aroInfo.isSaveHistory, "0")) {
				final String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
				FileUtil.deleteFold(aroFoldPath);
			} else {
				deleteAroFiles(aroInfo);
			}
		}
	
		// Each type releases only what it set up: renderer resources for 100, 4 and 6, and the
		// sound or text layout for 5 and 1. Type 9 has nothing to release here.
		if (TextUtils.equals(aroInfo.aroType, "100")) {
			scanRenderer.startDeinitVideo();
		} else if (TextUtils.equals(aroInfo.aroType, "4")) {
			if (!TextUtils.isEmpty(aroInfo.imageNames)) {
				scanRenderer.startDeinitPluralImage();
			} else {
				scanRenderer.startDeinitImage();
			}
		} else if (TextUtils.equals(aroInfo.aroType, "6")) {
			scanRenderer.startDeinitStatic3D();
		} else if (TextUtils.equals(aroInfo.aroType, "5")) {
			soundLayout.hide();
		} else if (TextUtils.equals(aroInfo.aroType, "1")) {
			textLayout.hide(withAnimation);
		}
	
		hideCmps();
		infoButton.clearAnimation();
		shutterBtn.clearAnimation();
		closeContentBtn.clearAnimation();
		linkBar.clearAnimation();
		linkBar.clear();
		if (taskManager != null) {
			taskManager.stop();
		}
		// The rear camera is restored because the switch button may have picked the front camera
		// during content.
		arSession.switchToBackCamera();
		videoPausedType = 0;
	}

	/**
	 * 进入下载信息状态：开始对信息的加载
	 */
	public void enterLoadingMode() {
		state = 5;
		hideCmps();
		logoIV.setVisibility(View.VISIBLE);
		closeDownloadButton.setVisibility(View.VISIBLE);
		scanHandler.sendEmptyMessage(2);
		scanBox.showLoadingView();
		scanBox.setVisibility(View.VISIBLE);
	
		loadBar.onOrientationChanged();
		loadBar.setVisibility(View.VISIBLE);
		loadBar.updateProgress(0);
	
		application.sendSceenName(getResources().getString(
				R.string.screen_name_aro_download));
	}

	/**
	 * 进入内容显示界面：开始各类型信息的加载
	 */
	public void enterContentMode() {
		// State 6 is set and the screen is locked to portrait. The camera switch button appears
		// only when a front camera exists, and types 5 and 9 hide it again.
		state = 6;
		isExitContentMode = false;
		isAroFullScreen = false;
	
		hideCmps();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (CameraUtil.hasFrontCamera()) {
			switchCameraBtn.setVisibility(View.VISIBLE);
		} else {
			switchCameraBtn.setVisibility(View.GONE);
		}
	
		if (TextUtils.equals(aroInfo.aroType, "100")) {
			showVideoContentView();
		} else if (TextUtils.equals(aroInfo.aroType, "4")) {
			showImageContentView();
			if (!TextUtils.isEmpty(aroInfo.imageNames)) {
				pluralImageBox
						.showView(scanOrientationEventListener.orientation);
				pluralImageBox.setVisibility(View.VISIBLE);
				// For plural images, the image box shows for 5000 ms and a posted runnable then
				// hides it.
				scanHandler.postDelayed(new Runnable() {
	
					@Override
					public void run() {
						pluralImageBox.setVisibility(View.GONE);
					}
				}, 5000L);
			}
		} else if (TextUtils.equals(aroInfo.aroType, "6")) {
			show3DContentView();
		} else if (TextUtils.equals(aroInfo.aroType, "5")) {
			switchCameraBtn.setVisibility(View.GONE);
			showSoundContentView();
		} else if (TextUtils.equals(aroInfo.aroType, "1")) {
			showTextContentView();
		} else if (TextUtils.equals(aroInfo.aroType, "9")) {
			switchCameraBtn.setVisibility(View.GONE);
			showLinkContentView();
		}
		application.sendSceenName(getResources().getString(
				R.string.screen_name_aro_play));
	}

	/**
	 * 显示相应的连接
	 */
	private void showLinkBar() {
		// The link address comes from StatiaUtil.getLinkAddress rather than straight from the
		// record. OnOrientationChanged and onTextViewClicked call linkBar.show with the same
		// values.
		linkBar.show(aroInfo.linkMessage,
				StatiaUtil.getLinkAddress(aroInfo),
				aroInfo.snsMessage, aroInfo.openLinkMode,
				scanOrientationEventListener.orientation, aroInfo.stanlly);
	}

	/**
	 * 显示视频的信息显示
	 */
	private void showVideoContentView() {
		// Tracking restarts only for the rendered types, that is video, image and 3D. Sound and
		// text content do not call startTrackers, although exitContentMode stops the trackers for
		// every type.
		arSession.startTrackers();
		showLinkBar();
	
		// The info button is shown and enabled only when isSaveHistory is "1". Otherwise it is
		// hidden and disabled.
		if (TextUtils.equals(aroInfo.isSaveHistory, "1")) {
			infoButton.setVisibility(View.VISIBLE);
			infoButton.setEnabled(true);
		} else {
			infoButton.setVisibility(View.GONE);
			infoButton.setEnabled(false);
		}
	
		shutterBtn.setVisibility(View.VISIBLE);
		shutterBtn.setEnabled(true);
		closeContentBtn.setVisibility(View.VISIBLE);
		closeContentBtn.setEnabled(true);
	}

	/**
	 * 显示图片的信息显示
	 */
	private void showImageContentView() {
		arSession.startTrackers();
		showLinkBar();
		if (TextUtils.equals(aroInfo.isSaveHistory, "1")) {
			infoButton.setVisibility(View.VISIBLE);
			infoButton.setEnabled(true);
		} else {
			infoButton.setVisibility(View.GONE);
			infoButton.setEnabled(false);
		}
		shutterBtn.setVisibility(View.VISIBLE);
		shutterBtn.setEnabled(true);
		closeContentBtn.setVisibility(View.VISIBLE);
		closeContentBtn.setEnabled(true);
	}

	/**
	 * 显示3D模型的信息显示
	 */
	private void show3DContentView() {
		// 3D content never shows an info button, and the info listener has no branch for type 6
		// either.
		arSession.startTrackers();
		showLinkBar();
		shutterBtn.setVisibility(View.VISIBLE);
		shutterBtn.setEnabled(true);
		closeContentBtn.setVisibility(View.VISIBLE);
		closeContentBtn.setEnabled(true);
	}

	/**
	 * 显示音频的信息显示
	 */
	private void showSoundContentView() {
		showLinkBar();
		if (TextUtils.equals(aroInfo.isSaveHistory, "1")) {
			infoButton.setVisibility(View.VISIBLE);
			infoButton.setEnabled(true);
		} else {
			infoButton.setVisibility(View.GONE);
			infoButton.setEnabled(false);
		}
		// The sound layout is looked up again on every show and gets this activity as its
		// callback. If a thumbnail URL is set, a queued task receives the layout and loads it.
		// Otherwise the layout shows its image for sound only.
		soundLayout = (SoundLayout) this.findViewById(R.id.sound_layout);
		soundLayout.setCallbacks(this);
		soundLayout.show(aroInfo.aroURL,
				scanOrientationEventListener.orientation);
	
		if (!TextUtils.isEmpty(aroInfo.thumbnailURL)) {
			DownloadSoundThumnailTask task = new DownloadSoundThumnailTask();
			task.context = this;
			task.aroInfo = aroInfo;
			task.soundLayout = soundLayout;
			task.taskManager = taskManager;
			taskManager.addTask(task);
		} else {
			soundLayout.showSoundOnlyImage();
		}
	}

	/**
	 * 显示文字的信息显示
	 */
	private void showTextContentView() {
		showLinkBar();
		// The text layout is looked up on each show. The shutter listener and onSaveSnapshotFinish
		// later reach its text and scroll views through this field.
		textLayout = (TextLayout) this.findViewById(R.id.text_layout);
		textLayout.setCallbacks(this);
		textLayout.show(aroInfo.displayText,
				scanOrientationEventListener.orientation);
	
		if (TextUtils.equals(aroInfo.isSaveHistory, "1")) {
			infoButton.setVisibility(View.VISIBLE);
			infoButton.setEnabled(true);
		} else {
			infoButton.setVisibility(View.GONE);
			infoButton.setEnabled(false);
		}
		shutterBtn.setVisibility(View.VISIBLE);
		shutterBtn.setEnabled(true);
		closeContentBtn.setVisibility(View.VISIBLE);
		closeContentBtn.setEnabled(true);
	}

	/**
	 * 显示连接的信息
	 */
	private void showLinkContentView() {
		// Orientation is unlocked again, and the link opens in one of three ways. ActiBook links
		// open a dialog. Stanlly links start ScanGetStanllyKeyTask on a new single-thread
		// executor. Any other link opens in WebViewActivity when openLinkMode is "0" and in a
		// web-link dialog for any other mode.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		if (StatiaUtil.isActiBook(aroInfo.linkAddress)) {
			scanDialogSession.showActiBookDialog(aroInfo.linkAddress,
					aroInfo.snsMessage);
		} else if (StatiaUtil.isStanlly(context, aroInfo.stanlly,
				StatiaUtil.getLinkAddress(aroInfo))) {
			ScanGetStanllyKeyTask scanGetStanllyKeyTask = new ScanGetStanllyKeyTask(
					context);
			scanGetStanllyKeyTask.activity = this;
			scanGetStanllyKeyTask.linkAddress = StatiaUtil
					.getLinkAddress(aroInfo);
			scanGetStanllyKeyTask.snsMessage = aroInfo.snsMessage;
			scanGetStanllyKeyTask.openLinkMode = aroInfo.openLinkMode;
			scanGetStanllyKeyTask.executeOnExecutor(
					Executors.newSingleThreadExecutor(), new Void[0]);
		} else {
			String link = StatiaUtil.getLinkAddress(aroInfo);
			if (TextUtils.equals("0", aroInfo.openLinkMode)) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("link_address", link);
				intent.putExtra("SNS_MESSAGE", aroInfo.snsMessage);
				startActivity(intent);
			} else {
				scanDialogSession.showWebLinkDialog(link, aroInfo.snsMessage);
			}
		}
	}

	/**
	 * 初始化GLView：GLInit
	 */
	private void initGLView() {
		// The renderer and GL view share the handler, video helper, AR session and dialog session
		// from initParams, so this must run after initParams.
		scanRenderer = new ScanRenderer(this);
		scanRenderer.scanHandler = scanHandler;
		scanRenderer.videoPlayerHelper = videoPlayerHelper;
		scanRenderer.arSession = arSession;
	
		glView = new ScanGLSurfaceView(this);
		glView.activity = this;
		glView.arSession = arSession;
		glView.scanDialogSession = scanDialogSession;
		glView.scanOrientationEventListener = scanOrientationEventListener;
		glView.videoPlayerHelper = videoPlayerHelper;
		glView.setRenderer(scanRenderer);
	}

	@Override
	public boolean doInitTrackers() {
		// Indicate if the trackers were initialized correctly
		boolean result = true;
	
		// Returns false only when the object tracker cannot be created. The target finder itself
		// is set up later, in doLoadTrackersData.
		TrackerManager trackerManager = TrackerManager.getInstance();
		Tracker tracker;
	
		// Trying to initialize the image tracker
		tracker = trackerManager.initTracker(ObjectTracker.getClassType());
		if (tracker == null) {
			result = false;
		}
		return result;
	}

	@Override
	public boolean doLoadTrackersData() throws ApplicationException {
		TrackerManager trackerManager = TrackerManager.getInstance();
		ObjectTracker imageTracker = (ObjectTracker) trackerManager
				.getTracker(ObjectTracker.getClassType());
		// Without an object tracker the method returns false before touching the finder.
		if (imageTracker == null) {
			return false;
		}
	
		// Initialize target finder:
		TargetFinder targetFinder = imageTracker.getTargetFinder();
	
		// Start initialization:
		if (targetFinder.startInit(vuforiaInfo.getAccessKey(),
				vuforiaInfo.getSecretKey())) {
			targetFinder.waitUntilInitFinished();
		}
	
		int resultCode = targetFinder.getInitState();
		// Any state other than INIT_SUCCESS becomes an ApplicationException carrying that state
		// code. onInitARDone later tells code -1 apart from the others.
		if (resultCode != TargetFinder.INIT_SUCCESS) {
			throw new ApplicationException(resultCode);
		}
	
		// Both colours are passed with red fixed at 1.0 and green and blue divided by red. For
		// example, a colour of (200, 100, 50) gives (1.0, 0.5, 0.25).
		int featurePointColor = this.getResources().getColor(R.color.scan_feature_point);
		float featurePointRed = Color.red(featurePointColor);
		float featurePointGreen = Color.green(featurePointColor);
		float featurePointBlue = Color.blue(featurePointColor);
		targetFinder.setUIPointColor(1.0f, featurePointGreen / featurePointRed, featurePointBlue / featurePointRed);
	
		int lineColor = this.getResources().getColor(R.color.scan_line);
		float lineRed = Color.red(lineColor);
		float lineGreen = Color.green(lineColor);
		float lingBlue = Color.blue(lineColor);
		targetFinder.setUIScanlineColor(1.0f, lineGreen / lineRed, lingBlue
				/ lineRed);
	
		return true;
	}

	/**
	 * 进入扫描中状态：ARTargetFinder开始扫描
	 */
	public void enterScanningMode() {
		// State 3 keeps the bottom bar visible through hideCmps. The target finder starts only
		// after the widgets are shown.
		state = 3;
		hideCmps();
	
		logoIV.setVisibility(View.VISIBLE);
		scanBox.showScanningView();
		scanBox.setVisibility(View.VISIBLE);
	
		if (!getResources().getBoolean(R.bool.isMyapp)
				&& !TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
			showGpsBtn();
		}
		if (bottomBar != null) {
			bottomBar.setVisibility(View.VISIBLE);
		}
	
		arSession.startTargetFinder();
	
		application.sendSceenName(getResources().getString(
				R.string.screen_name_scan_during));
	}

	@Override
	public boolean doUnloadTrackersData() {
		// Returns false only when no object tracker exists, and it does nothing else.
		boolean result = true;
	
		TrackerManager trackerManager = TrackerManager.getInstance();
		ObjectTracker imageTracker = (ObjectTracker) trackerManager
				.getTracker(ObjectTracker.getClassType());
		if (imageTracker == null) {
			result = false;
		}
		return result;
	}

	@Override
	public boolean doDeinitTrackers() {
		boolean result = true;
	
		TrackerManager trackerManager = TrackerManager.getInstance();
		// The tracker is deinitialised without any check, and the method returns true every time.
		trackerManager.deinitTracker(ObjectTracker.getClassType());
		return result;
	}

	/**
	 * 将GL视图全屏添加到界面
	 */
	private void addGLView() {
		// The GL view fills the screen and is added above the inflated overlay. enterScanMode and
		// enterSplashMode call bringToFront on rootLayout to keep the overlay above it.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addContentView(glView, layoutParams);
		isGLViewadded = true;
	}

	@Override
	public void onInitARDone(ApplicationException e) {
		// A notification launch forwards to the push detail screen without starting the camera. A
		// normal launch, meaning neither first install nor update, or any launch when the tutorial
		// is disabled, starts scanning. Otherwise the first-run flags are saved and the tutorial
		// opens with request code 7, whose result sets state 2.
		if (e == null) {
			if (TextUtils.equals(from, "Notification")) {
				Intent intent = new Intent();
				intent.setClass(this, PushDetailActivity.class);
				intent.putExtra("FROM_ACTIVITY", "scanActivity");
				intent.putExtra("PUSH_ID", pushID);
				intent.putExtra("ARO_ID", aroID);
				startActivity(intent);
			} else if ((!isFirstOpenApp && !isUpdate)
					|| !getResources().getBoolean(R.bool.isShowTutorial)) {
				// While paused, nothing is started here. onStart adds the GL view later, and
				// onResume restores the state.
				if (!isOnPause) {
					addGLView();
					try {
						// A camera failure is only logged, and scan mode is still entered.
						arSession.startCamera(CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_BACK);
					} catch (ApplicationException e1) {
						e1.printStackTrace();
					}
					enterScanMode();
				}
			} else {
				// 初始化推送
				pushRegister();
				appInfo.setFirstInstall(false);
				appInfo.setVersionName(PackageUtil
						.getVersionName(this));
				Intent intent = new Intent(getApplication(),
						TutorialActivity.class);
				intent.putExtra("isFirsetOpen", true);
				startActivityForResult(intent, 7);
			}
		} else {
			e.printStackTrace();
			// Code -1 opens dialog 11, and every other error code opens dialog 10.
			if (e.getCode() == -1) {
				scanDialogSession.showDialog(11);
			} else {
				scanDialogSession.showDialog(10);
			}
		}
	}

	/**
	 * 加载视频信息
	 */
	public void loadVideo() {
		if (aroInfo != null) {
			// The task receives the renderer's video texture ID and the shared video helper, so
			// the video helper's prepared listener can hand the dimensions to the native side.
			LoadVideoTask task = new LoadVideoTask(this);
			task.scanDialogSession = scanDialogSession;
			task.taskManager = taskManager;
			task.aroInfo = aroInfo;
			task.videoPlaybackTextureID = scanRenderer
					.getVideoTextureID();
			task.videoPlayerHelper = videoPlayerHelper;
			taskManager.addTask(task);
		}
	}

	/**
	 * 加载图片信息
	 */
	public void loadImage() {
		// Nothing is queued when no content record exists.
		if (aroInfo != null) {
			LoadImageTask task = new LoadImageTask(this);
			taskManager.addTask(task);
		}
	}

	/**
	 * 加载多图信息
	 */
	public void loadPluralImage() {
		if (aroInfo != null) {
			LoadPluralImageTask task = new LoadPluralImageTask(this);
			taskManager.addTask(task);
		}
	}

	public void getAroInfoSucceed(AroInfo aroInfo) {
		this.aroInfo = aroInfo;
	
		// Types 100, 4 and 6 need a download first and pass through loading mode. Types 5, 1 and 9
		// are shown directly. Any other type stores the record and leaves the state unchanged.
		if (TextUtils.equals(aroInfo.aroType, "100")
				|| TextUtils.equals(aroInfo.aroType, "4")
				|| TextUtils.equals(aroInfo.aroType, "6")) {
			enterLoadingMode();
			startLoadAroTask();
		} else if (TextUtils.equals(aroInfo.aroType, "5")
				|| TextUtils.equals(aroInfo.aroType, "1")
				|| TextUtils.equals(aroInfo.aroType, "9")) {
			enterContentMode();
		}
	}

	public void startLoadAroTask() {
		// Skipped while paused. Type 6 loads through Load3DModelTask. Types 100 and 4 use the
		// plural download when imageNames is set and DownloadAroTask otherwise. For example, type
		// 100 on the Simplified Chinese database with its file already on disk has its load bar
		// and close button hidden, and DownloadAroTask is still queued.
		if (!isOnPause) {
			loadBar.updateProgress(0);
			loadBar.setDownLoadBarText(getResources().getString(
					R.string.downloading));
			loadBar.setVisibility(View.VISIBLE);
			if (TextUtils.equals(aroInfo.aroType, "6")) {
				Load3DModelTask task = new Load3DModelTask(this);
				taskManager.addTask(task);
			} else if (TextUtils.equals(aroInfo.aroType, "100")
					|| TextUtils.equals(aroInfo.aroType, "4")) {
				if (!TextUtils.isEmpty(aroInfo.imageNames)) {
					DownloadPluralImageTask task = new DownloadPluralImageTask(
							this);
					taskManager.addTask(task);
				} else {
					if (TextUtils
							.equals(settingInfo.getDataBase(),
									Locale.SIMPLIFIED_CHINESE
											.getLanguage())) {
						if (FileUtil.isExists(AppFileUtil.getAroPath(
								aroInfo.aroId, aroInfo.aroURL))) {
							loadBar.setVisibility(View.GONE);
							closeDownloadButton.setVisibility(View.GONE);
						}
					}
					DownloadAroTask task = new DownloadAroTask(this);
					taskManager.addTask(task);
				}
			}
		}
	}

	public void onTargetFinded(String aroId, String markerId, String targetId) {
		// Scanning is left before the info request is made, so the finder and its tasks stop.
		// While paused, the state becomes 4 but no request is queued.
		exitScanningMode();
		enterScanedMode();
		if (!isOnPause) {
			GetAroInfoTask task = new GetAroInfoTask(this);
			task.aroId = aroId;
			task.markerId = markerId;
			task.targetId = targetId;
			taskManager.addTask(task);
		}
	}

	@Override
	public void onVuforiaUpdate(State state) {
		TrackerManager trackerManager = TrackerManager.getInstance();
		ObjectTracker imageTracker = (ObjectTracker) trackerManager
				.getTracker(ObjectTracker.getClassType());
		// Each engine update polls the finder. Only the first search result is used, and only when
		// its tracking rating is above 0 and tracking could be enabled for it.
		TargetFinder finder = imageTracker.getTargetFinder();
	
		int statusCode = finder.updateSearchResults();
		if (statusCode < 0) {
			// A negative status shows a toast only when it differs from the previous one. For
			// example, statuses A, A, B produce two toasts, not three.
			if (currentCode != statusCode) {
				currentCode = statusCode;
				// This callback runs on the engine's thread, which has no Looper for a toast.
				final int code = statusCode;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						scanDialogSession.showToast(code,
								settingInfo.getDataBase());
					}
				});
			}
		}
	
		// Check if there are new results available:
		if (statusCode == TargetFinder.UPDATE_RESULTS_AVAILABLE) {
			if (finder.getResultCount() > 0) {
				final TargetSearchResult result = finder.getResult(0);
				if (result.getTrackingRating() > 0) {
					Trackable newTrackable = finder.enableTracking(result);
					if (newTrackable != null) {
						// The task asks for location updates, which need the main thread's Looper.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								GetVuforiaJsonTask getVuforiaJsonTask = new GetVuforiaJsonTask(
										ScanActivity.this, result);
								getVuforiaJsonTask.metaData = result.getMetaData();
								getVuforiaJsonTask.targetId = result
										.getUniqueTargetId();
								getVuforiaJsonTask.execute();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * 显示扫描信息的状态栏
	 */
	public void showScanningStatusBar() {
		// Scanning and success share the status bar. Only its text, text colour and background
		// change.
		statusBar.setText(R.string.scanning);
		int scanningTextColor = getResources().getColor(R.color.scanning_text);
		statusBar.setTextColor(scanningTextColor);
		statusBar.setBackgroundResource(R.drawable.scanning);
		statusBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏扫描信息的状态栏
	 */
	public void hideScanningStatusBar() {
		statusBar.setVisibility(View.GONE);
	}

	/**
	 * 显示扫描成功信息的状态栏
	 */
	public void showScanedStatusBar() {
		statusBar.setText(R.string.scan_success);
		int scanSuccessTextColor = getResources().getColor(R.color.scan_success_text);
		statusBar.setTextColor(scanSuccessTextColor);
		statusBar.setBackgroundResource(R.drawable.scan_success);
		statusBar.setVisibility(View.VISIBLE);
	}

	private void enterSplashMode(boolean isSplashLoading) {
		state = 1;
	
		// Device type 1 gets a portrait splash, and other device types follow the sensor.
		if (DeviceUtil.getDeviceType(this) != 1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	
		hideCmps();
	
		splashIV.setVisibility(View.VISIBLE);
	
		// The loading spinner shows only on the launch from onCreate. onResume replays the splash
		// without it.
		if (isSplashLoading) {
			splashLoading.setVisibility(View.VISIBLE);
		} else {
			splashLoading.setVisibility(View.GONE);
		}
	
		if (rootLayout != null) {
			rootLayout.setBackgroundColor(getResources().getColor(R.color.splash_background));
			rootLayout.setVisibility(View.VISIBLE);
			rootLayout.bringToFront();
		}
	
		// While paused, no timer is posted, and a later onResume decides the next state.
		if (!isOnPause) {
			scanHandler.postDelayed(runnable, 2000L);
		}
	}

	/**
	 * 从其他界面返回当前界面时的处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The screen-off flag is reset so that the return itself does not replay the splash.
		if (screenReceiver != null) {
			screenReceiver.setScreenOff(false);
		}
	
		if (scanDialogSession != null) {
			scanDialogSession.clear();
		}
	
		// Code 6, used by the history, settings, news and push screens, also marks the app as in
		// the foreground and falls through. Codes 4, 5, 6 and 7 set state 2. onResume runs after
		// this callback, sees state 2 and enters scan mode instead of the splash.
		switch (requestCode) {
		case 6:
			isAppOnForeground = true;
		case 4:
		case 5:
		case 7:
			state = 2;
			break;
	
		default:
			break;
		}
	}

	/**
	 * 隐藏所有控件
	 */
	public void hideCmps() {
		// Called at the start of every enter method. It clears the handler and hides each overlay
		// widget. The bottom bar stays visible in states 2 and 3, so callers must set state before
		// calling it.
		scanHandler.clear();
		splashIV.setVisibility(View.GONE);
		splashLoading.setVisibility(View.GONE);
		logoIV.setVisibility(View.GONE);
		scanBox.setVisibility(View.GONE);
		scanHintText.setVisibility(View.GONE);
		statusBar.setVisibility(View.GONE);
		loadBar.setVisibility(View.GONE);
		switchCameraBtn.setVisibility(View.GONE);
	
		closeDownloadButton.setVisibility(View.GONE);
		loadBar.setVisibility(View.GONE);
		closeContentBtn.setVisibility(View.GONE);
		shutterBtn.setVisibility(View.GONE);
		infoButton.setVisibility(View.GONE);
		linkBar.setVisibility(View.GONE);
		shutterFlash.setVisibility(View.GONE);
		pluralImageBox.setVisibility(View.GONE);
		if (bottomBar != null && state != 2 && state != 3) {
			bottomBar.setVisibility(View.GONE);
		}
		hideGpsBtn();
		gpsImageLayout.setVisibility(View.GONE);
		gpsOutSideLayout.setVisibility(View.GONE);
	
	}

	public void deleteAroFiles(AroInfo aroInfo) {
		// The delete task runs synchronously on the calling thread through run.
		DeleteAroTask task = new DeleteAroTask();
		task.setAroInfo(aroInfo);
		task.run();
	}

	// snapshot
	public void onSaveSnapshotFinish() {
		// Undoes the shutter click. The state goes back to 6, the controls and the link bar are
		// enabled, and the orientation listener resumes. The current orientation is then applied
		// at once, so the widgets catch up with any rotation made during the capture.
		shutterFlash.setVisibility(View.GONE);
		state = 6;
		if (videoPausedType == 2) {
			videoPausedType = 0;
		} else if (videoPausedType == 3) {
			videoPausedType = 4;
		}
	
		infoButton.setEnabled(true);
		shutterBtn.setEnabled(true);
	
		closeContentBtn.setEnabled(true);
		linkBar.canClick();
	
		if (aroInfo != null && TextUtils.equals(aroInfo.aroType, "1")) {
			textLayout.textView.setEnabled(true);
		}
		scanOrientationEventListener.enable();
		OnOrientationChanged(scanOrientationEventListener.orientation);
	}

	// app button
	/**
	 * 当histroyBtn被点时，进入history界面
	 */
	@Override
	public void onClickHistoryBtn() {
		// Only the scanning states are torn down before the history screen opens. Request code 6
		// makes onActivityResult set state 2 and mark the app as in the foreground.
		switch (state) {
		case 2:
			exitScanMode();
			break;
	
		case 3:
			exitScanningMode();
			break;
	
		default:
			break;
		}
		Intent intent = new Intent();
		intent.setClass(this, HistoryFragmentActivity.class);
		startActivityForResult(intent, 6);
		this.overridePendingTransition(0, 0);
	
	}

	/**
	 * 当bootomBar的scanBtn被点击时，对scanActivity不响应
	 */
	@Override
	public void onClickScanBtn() {
	}

	/**
	 * 当settingBtn被点时，进入setting界面
	 */
	@Override
	public void onClickSettingBtn() {
		switch (state) {
		case 2:
			exitScanMode();
			break;
	
		case 3:
			exitScanningMode();
			break;
	
		default:
			break;
		}
		final Intent intent = new Intent();
		// Any device type other than 1 opens the pad settings screen.
		if (application.deviceType != 1) {
			intent.setClass(this, PadSettingActivity.class);
		} else {
			intent.setClass(this, MobileSettingActivity.class);
		}
		startActivityForResult(intent, 6);
		this.overridePendingTransition(0, 0);
	}

	/**
	 * 当NewsBtn被点时，进入news界面
	 */
	@Override
	public void onClickNewsBtn() {
		// Same pattern as the history button: scanning is torn down, the news screen opens with
		// request code 6, and the transition animation is disabled.
		switch (state) {
		case 2:
			exitScanMode();
			break;
	
		case 3:
			exitScanningMode();
			break;
	
		default:
			break;
		}
	
		final Intent intent = new Intent();
		intent.setClass(this, NewsActivity.class);
		startActivityForResult(intent, 6);
		this.overridePendingTransition(0, 0);
	}

	/**
	 * 当PushBtn被点击时，进入pushListActivity界面
	 */
	@Override
	public void onClickPushBtn() {
		// The push list also returns with request code 6, so scanning resumes on return.
		switch (state) {
		case 2:
			exitScanMode();
			break;
	
		case 3:
			exitScanningMode();
			break;
	
		default:
			break;
		}
	
		final Intent intent = new Intent();
		intent.setClass(this, PushListActivity.class);
		startActivityForResult(intent, 6);
		this.overridePendingTransition(0, 0);
	}

	public void saveSnapshot(ByteBuffer byteBuffer, float screenshotDegree) {
		SaveSnapshotTask task = new SaveSnapshotTask(this);
		task.buffer = byteBuffer;
		task.screenshotDegree = screenshotDegree;
		// Width and height come from screenSize, which the shutter listener fills when the capture
		// starts.
		task.width = screenSize.x;
		task.height = screenSize.y;
		task.execute();
	}

	public void showUnzipingBar() {
	
		// Only the load bar's text changes, and its visibility and progress stay as they are.
		String text = getResources().getString(R.string.unziping);
		loadBar.setDownLoadBarText(text);
	}

	public void showParsingBar() {
	
		String text = getResources().getString(R.string.parsing);
		loadBar.setDownLoadBarText(text);
	}

	// view show
	/**
	 * 设备屏幕改变时更新相应的UI控件
	 */
	@Override
	public void OnOrientationChanged(int orientation) {
		// Acts only in content state and only while no exit is in progress. The link bar is
		// redrawn unless the type is 9 or the content is full screen. Sound and text update their
		// own layouts, and every other type passes the orientation to the native renderer.
		if (aroInfo != null && state == 6 && !isExitContentMode) {
			if (!TextUtils.equals(aroInfo.aroType, "9") && !isAroFullScreen) {
				linkBar.show(aroInfo.linkMessage, StatiaUtil.getLinkAddress(aroInfo),
						aroInfo.snsMessage, aroInfo.openLinkMode, orientation,
						aroInfo.stanlly);
			}
	
			if (TextUtils.equals(aroInfo.aroType, "5")) {
				showSoundView(orientation);
			} else if (TextUtils.equals(aroInfo.aroType, "1")) {
				textLayout.showView(orientation);
			} else {
				ScanJni.onOrientationChanged(orientation);
			}
	
			// The plural image box follows the rotation whenever imageNames is set, even after it
			// has been hidden.
			if (!TextUtils.isEmpty(aroInfo.imageNames)) {
				pluralImageBox.showView(orientation);
			}
		}
	}

	@Override
	public void onError() {
	
		// Playback errors from the sound layout are shown as a dialog, and the state stays
		// unchanged.
		scanDialogSession.showPlaySoundErrorDialog();
	}

	@Override
	public void showSoundView(int orientation) {
		// Unspecified, portrait and reverse portrait show the sound content with its controls. The
		// landscapes switch to full screen and hide the info button, close button and link bar.
		// Other values only update the layout.
		switch (orientation) {
		case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
			isAroFullScreen = false;
			if (TextUtils.equals(aroInfo.isSaveHistory, "1")) {
				infoButton.setVisibility(View.VISIBLE);
			} else {
				infoButton.setVisibility(View.GONE);
			}
			closeContentBtn.setVisibility(View.VISIBLE);
			linkBar.show(aroInfo.linkMessage,
					StatiaUtil.getLinkAddress(aroInfo),
					aroInfo.snsMessage, aroInfo.openLinkMode, orientation,
					aroInfo.stanlly);
			break;
	
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
			isAroFullScreen = true;
			infoButton.setVisibility(View.GONE);
			closeContentBtn.setVisibility(View.GONE);
			linkBar.setVisibility(View.GONE);
			break;
	
		default:
			break;
		}
		soundLayout.showView(orientation);
	}

	@Override
	public void onTextViewClicked(boolean isFullScreen) {
		// Full screen hides every content control. Leaving it restores them, shows the camera
		// switch button only when a front camera exists, and shows the info button only when
		// isSaveHistory is "1".
		if (isFullScreen) {
			isAroFullScreen = true;
			shutterBtn.setVisibility(View.GONE);
			closeContentBtn.setVisibility(View.GONE);
			linkBar.setVisibility(View.GONE);
			infoButton.setVisibility(View.GONE);
			switchCameraBtn.setVisibility(View.GONE);
		} else {
			isAroFullScreen = false;
			shutterBtn.setVisibility(View.VISIBLE);
			closeContentBtn.setVisibility(View.VISIBLE);
			if (CameraUtil.hasFrontCamera()) {
				switchCameraBtn.setVisibility(View.VISIBLE);
			} else {
				switchCameraBtn.setVisibility(View.GONE);
			}
			linkBar.show(aroInfo.linkMessage,
					StatiaUtil.getLinkAddress(aroInfo),
					aroInfo.snsMessage, aroInfo.openLinkMode,
					scanOrientationEventListener.orientation,
					aroInfo.stanlly);
			if (TextUtils.equals(aroInfo.isSaveHistory, "1")) {
				infoButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onExitAnimationFinished() {
		// Scanning resumes only if the state is still 6. This is how type 1 content gets back to
		// scanning after exitContentMode(true).
		if (state == 6) {
			enterScanMode();
		}
	}

	@Override
	public void changeInfoBtnDegree() {
		// Resets the info button's rotation to 0.
		infoButton.setRotation(0);
	}

	/**
	 * 谷歌推送注册
	 */
	private void registerGCM() {
	
		final GCMRegisterTask gcmRegisterTask = new GCMRegisterTask(this);
		// Each registration creates a new executor and stores it in the same field, replacing the
		// earlier reference.
		executorService = Executors.newSingleThreadExecutor();
		gcmRegisterTask.executeOnExecutor(executorService, new Void[0]);
	}

	/**
	 * 信鸽推送注册
	 */
	private void registerXinGe() {
		// On success the token from data is saved to the poohar_token file before the device is
		// registered. On failure the device is registered anyway, with whatever token the file
		// still holds.
		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {
	
					@Override
					public void onSuccess(Object data, int flag) {
						FileUtil.saveFile(data.toString(), "poohar_token");
						deviceIdRegister();
					}
	
					@Override
					public void onFail(Object data, int errCode, String msg) {
						deviceIdRegister();
					}
				});
	}

	/**
	 * 推送注册
	 */
	private void pushRegister() {
		// The Simplified Chinese database registers with XGPush. Other databases use GCM when Play
		// services report SUCCESS, and otherwise register the device directly.
		if (TextUtils.equals(settingInfo.getDataBase(),
				Locale.SIMPLIFIED_CHINESE.getLanguage())) {
			registerXinGe();
		} else {
			int checkGooglePlayServices = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(this);
			if (checkGooglePlayServices == ConnectionResult.SUCCESS) {
				registerGCM();
			} else {
				deviceIdRegister();
			}
		}
	}

	/**
	 * 注册设备id
	 */
	private void deviceIdRegister() {
		RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask();
		registerDeviceTask.context = this.context;
		// The token and the previous device ID are read from files on external storage. changeDB
		// may have emptied both just before.
		registerDeviceTask.deviceToken = FileUtil.readFileSdcardFile("poohar_token");
		registerDeviceTask.oldDeviceId = FileUtil.readFileSdcardFile("pooharDeviceID");
		registerDeviceTask.pushHomeUrl = pushInfo.getPushHomeUrl();
		executorService = Executors.newSingleThreadExecutor();
		registerDeviceTask.executeOnExecutor(executorService, new Void[0]);
	}

	private void getUnreadPushCount() {
		String pushHomeUrl = pushInfo.getPushHomeUrl();
		String deviceId = pushInfo.getDeviceID();
		// Built from the stored push URL and device ID and run on a fresh single-thread executor
		// on every resume.
		GetUnreadPushCountTask getUnreadPushCountTask = new GetUnreadPushCountTask(
				pushHomeUrl, deviceId, context);
		executorService = Executors.newSingleThreadExecutor();
		getUnreadPushCountTask
				.executeOnExecutor(executorService, new Void[0]);

	}

	/**
	 * 更换地址
	 */
	private void changeDB() {
		// Runs when a database change is flagged or no device ID is stored. If the previous push
		// URL and device ID were saved to files, a ChangeDataBaseTask is queued with them. Only
		// then is the flag cleared and the ID and token files emptied.
		if (settingInfo.isChangeDB()
				|| TextUtils.equals(pushInfo.getDeviceID(), "")) {
			String changeDbUrl = FileUtil.readFileSdcardFile("change_db_url");
			String deviceId = FileUtil.readFileSdcardFile("pooharDeviceID");
			if (!TextUtils.isEmpty(changeDbUrl)
					&& !TextUtils.isEmpty(deviceId)) {
				ChangeDataBaseTask changeDataBaseTask = new ChangeDataBaseTask();
				changeDataBaseTask.deviceId = deviceId;
				changeDataBaseTask.pushHomeUrl = changeDbUrl;
				taskManager.addTask(changeDataBaseTask);

				settingInfo.setIsChangeDB(false);
				FileUtil.saveFile("", "pooharDeviceID");
				FileUtil.saveFile("", "poohar_token");
			}
			// In either case the local push state is reset and every notification is cancelled.
			pushInfo.saveDeviceID("");
			pushInfo.saveSelectTime("");
			pushInfo.saveUnReadCount(0);
			pushInfo.saveNotificationNum(1);
			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
		}
		// Written after every run, so the next launch reads this launch's push URL as the previous
		// address.
		FileUtil.saveFile(pushInfo.getPushHomeUrl(), "change_db_url");
	}

	private void registerNewPushBroadcastReceiver() {
		// Listens for the NEWPUSHBROADCAST action on the application context, and onDestroy
		// unregisters it.
		newPushBroadcastReceiver = new NewPushBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("NEWPUSHBROADCAST");
		context.registerReceiver(newPushBroadcastReceiver, filter);
	}

	private void unRegisterNewPushBroadcastReceiver() {
		if (newPushBroadcastReceiver != null) {
			context.unregisterReceiver(newPushBroadcastReceiver);
			newPushBroadcastReceiver = null;
		}
	}

	public class NewPushBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The bell icon is chosen by BottomBar.isPushBtnLight. Nothing happens when no bottom
			// bar exists.
			if (bottomBar != null && bottomBar.pushImageView != null) {
				if (BottomBar.isPushBtnLight) {
					bottomBar.pushImageView
							.setBackgroundResource(R.drawable.uitabbar_icon_bell_push_true_pushed2x);
				} else {
					bottomBar.pushImageView
							.setBackgroundResource(R.drawable.btn_push_red_style);
				}
			}
		}
	}
	private String getNewsUrl() {
		String homeUrl;
		// The base URL follows the database language: Japanese, Simplified Chinese, and English
		// for everything else.
		if (TextUtils.equals(settingInfo.getDataBase(),
				Locale.JAPANESE.getLanguage())) {
			homeUrl = getResources().getString(R.string.cocoar2_news_ja);
		} else if (TextUtils.equals(settingInfo.getDataBase(),
				Locale.SIMPLIFIED_CHINESE.getLanguage())) {
			homeUrl = getResources().getString(R.string.cocoar2_url_zh_rCN);
		} else {
			homeUrl = getResources().getString(R.string.cocoar2_news_en);
		}
		return getUrlByLanguage(homeUrl);
	}

	private String getUrlByLanguage(String homeUrl) {
		String userID = "";
		if (context.getResources().getBoolean(R.bool.isMyapp)) {
			userID = getResources().getString(R.string.user_id);
		}
		// The query language follows the UI language: jp, zh, tw, or en for anything else. user_id
		// is filled only in isMyapp builds. For example, a Japanese database with an English UI
		// gives the Japanese base plus top.html?type=0&language=en&user_id=&version=802.
		return TextUtils.equals(settingInfo.getLanguage(),
				Locale.JAPANESE.getLanguage()) ? homeUrl
				+ "top.html?type=0&language=jp&user_id=" + userID + "&"
				+ "version=802" : settingInfo.isSimplifiedChinese() ? homeUrl
				+ "top.html?type=0&language=zh&user_id=" + userID + "&"
				+ "version=802" : settingInfo.isTraditionalChinese() ? homeUrl
				+ "top.html?type=0&language=tw&user_id=" + userID + "&"
				+ "version=802" : homeUrl
				+ "top.html?type=0&language=en&user_id=" + userID + "&"
				+ "version=802";

	}

	private void showGpsBtn() {
		// Exactly one of the on and off buttons is visible, chosen by the app's setting, and the
		// help button is always shown.
		if (settingInfo.isMobileGpsOn()) {
			gpsOnBtn.setVisibility(View.VISIBLE);
			gpsOffBtn.setVisibility(View.GONE);
		} else {
			gpsOffBtn.setVisibility(View.VISIBLE);
			gpsOnBtn.setVisibility(View.GONE);
		}
		gpsHelpBtn.setVisibility(View.VISIBLE);
	}

	private void hideGpsBtn() {
		gpsOffBtn.setVisibility(View.GONE);
		gpsOnBtn.setVisibility(View.GONE);
		gpsHelpBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClickGpsMsgOutside() {
		// The GPS message is dismissed and scanning restarts from its beginning.
		gpsOutSideLayout.setVisibility(View.GONE);
		enterScanMode();
	}

	@Override
	public void onClickGpsLink() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		String helpUrl = getResources().getString(R.string.gps_url);
		Uri content_url = Uri.parse(helpUrl);
		intent.setData(content_url);
		startActivity(intent);
	}

	public void showGpsOutSideView(String msg) {
		// The finder and tasks stop without any change of state or widgets. The layout's listener
		// is this activity, and its onClickGpsMsgOutside hides the message and re-enters scanning.
		stopScanning();
		gpsOutSideLayout.gpsMessage = msg;
		if (DeviceUtil.isPortrait(context)) {
			gpsOutSideLayout.showOutRl(Configuration.ORIENTATION_PORTRAIT);
		} else {
			gpsOutSideLayout.showOutRl(Configuration.ORIENTATION_LANDSCAPE);
		}
		gpsOutSideLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClickGpsImageOutside() {
		// Dismissing the GPS image continues the way enterScanMode would have without it: the hint
		// is shown and message 3 is queued for 2000 ms later.
		scanHintText.setVisibility(View.VISIBLE);
		gpsImageLayout.setVisibility(View.GONE);
		scanHandler.removeMessages(3);
		scanHandler.sendEmptyMessageDelayed(3,
				2000L);
	}

	@Override
	public void onClickGpsImageInside() {
		// Opens the same GPS help URL as the help button and onClickGpsLink.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		String helpUrl = getResources().getString(R.string.gps_url);
		Uri content_url = Uri.parse(helpUrl);
		intent.setData(content_url);
		startActivity(intent);
	}
}
