/*
 * Runs the tablet settings screen: a menu of text items picks which detail fragment fills
 * item_detail_container, and the chosen item is highlighted by resetting every item to white and
 * grey and then painting it blue with white text. The isDefaultSetting flag decides whether
 * onResume falls back to the language page. A master push switch saves its state through PushInfo
 * and queues an UpdateSendFlagTask. A content observer on the system brightness setting keeps the
 * brightness page, the saved setting and the window brightness in step. Bottom-bar callbacks move
 * to other screens.
 */
package com.garvelio.poohar.setting.pad;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseFragmentActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.common.listeners.AppOrientationEventListener;
import com.garvelio.poohar.entity.AppInfo;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.push.task.UpdateSendFlagTask;
import com.garvelio.poohar.setting.UserInfoInstructionActivity;
import com.garvelio.poohar.task.TaskManager;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.DisplayUtil;

public class PadSettingActivity extends BaseFragmentActivity implements BottomBar.OnBottonBarClickListener {

	private RelativeLayout content;
	private AppInfo appInfo;
	private SettingInfo settingInfo;
	private PushInfo pushInfo;
	private Switch allPushSwitch;
	private BottomBar bottomBar;
	private TextView languageTV;
	private TextView databaseTV;
	private TextView brightnessTV;
	private TextView userInfoTV;
	private TextView helpTV;
	/**
	 * Tag of the page last placed in the container; the brightness observer compares it with
	 * "brightness" before casting fragment.
	 */
	private String fragmentIndex;
	/**
	 * Starts false, so the first onResume shows the language page; the language and help items
	 * clear it, and the other items set it so their page survives a resume.
	 */
	private boolean isDefaultSetting;
	/**
	 * Last fragment placed in the container; only the brightness observer reads it.
	 */
	private Fragment fragment;
	private AppApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pad_setting);

		application = (AppApplication) getApplication();

		settingInfo = new SettingInfo(application);
		appInfo = new AppInfo(this);
		pushInfo = new PushInfo(this);

		initViews();
		setViews();
		initEventListners();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		settingInfo.updateLanguage();
		bottomBar.setSettingBtnLight();
		// The orientation listener runs only while this screen is in front; onPause disables it
		// again.
		AppOrientationEventListener.getInstance(this).enable();
		// Runs on first start and after returning from the help page, because help clears the
		// flag. A new LanguageFragment is built each time, after settingInfo.updateLanguage has
		// run.
		if (!isDefaultSetting) {
			showLanguage();
			clearBackgroundColor();
			setTextdefaultColor();
			languageTV.setBackgroundColor(Color.rgb(47, 169, 210));
			languageTV.setTextColor(Color.WHITE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppOrientationEventListener.getInstance(this).disable();
	}

	@Override
	protected void onDestroy() {
		// The observer is an inner object that holds this activity, so without this call the
		// application-context resolver would keep calling it after the activity is gone.
		getApplicationContext().getContentResolver().unregisterContentObserver(brightnessObserver);
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		content = (RelativeLayout) this.findViewById(R.id.rl_content);
		languageTV = (TextView) this.findViewById(R.id.tv_language);
		databaseTV = (TextView) this.findViewById(R.id.tv_database);
		brightnessTV = (TextView) this.findViewById(R.id.tv_brightness);
		userInfoTV = (TextView) this.findViewById(R.id.tv_info_set);
		helpTV = (TextView) this.findViewById(R.id.tv_help);
		bottomBar = (BottomBar) this.findViewById(R.id.bottom_bar);
		allPushSwitch = (Switch) this.findViewById(R.id.all_push_switch);

		// Margins are adjusted before the checked state is set, and that state is set before
		// initEventListners attaches the listener, so this initial setChecked never triggers
		// updateSendFlag.
		setSwitch();

		if (!pushInfo.getAllPushSendFlag()) {
			allPushSwitch.setChecked(false);
		} else {
			allPushSwitch.setChecked(true);
		}

		// The isMyapp resource only hides the database item; its click listener is still attached.
		if (this.getResources().getBoolean(R.bool.isMyapp)) {
			databaseTV.setVisibility(View.GONE);
		}
	}

	/**
	 * 控件动态设置
	 */
	private void setViews() {
		bottomBar.onBottonBarClickListener = this;

		// 设置横竖屏下的宽度
		if (DeviceUtil.isPortrait(this)) {
			setContentWidth(Configuration.ORIENTATION_PORTRAIT);
		} else {
			setContentWidth(Configuration.ORIENTATION_LANDSCAPE);
		}
		// Registered on the application context and unregistered in onDestroy.
		getApplicationContext().getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
				true, brightnessObserver);//监听屏幕亮度
	}

	/**
	 * 事件监听
	 */
	private void initEventListners() {
		allPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateSendFlag(isChecked);
			}
		});

		languageTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the flag means a later onResume rebuilds this same language page.
				isDefaultSetting = false;
				showLanguage();
				clearBackgroundColor();
				setTextdefaultColor();
				languageTV.setBackgroundColor(Color.rgb(47, 169, 210));
				languageTV.setTextColor(Color.WHITE);

			}
		});

		databaseTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting the flag keeps the database page in place across onResume instead of
				// reverting to language.
				isDefaultSetting = true;
				showDataBase();
				clearBackgroundColor();
				setTextdefaultColor();
				databaseTV.setBackgroundColor(Color.rgb(47, 169, 210));
				databaseTV.setTextColor(Color.WHITE);
			}
		});

		brightnessTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isDefaultSetting = true;
				showBrightness();
				clearBackgroundColor();
				setTextdefaultColor();
				brightnessTV.setBackgroundColor(Color.rgb(47, 169, 210));
				brightnessTV.setTextColor(Color.WHITE);
			}
		});

		userInfoTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isDefaultSetting = true;

				// When the instruction should be shown, deviceType 3 shows it inline as a
				// fragment; any other type shows the user info page and opens
				// UserInfoInstructionActivity over it with no animation.
				if (appInfo.isShowInstruction()) {
					if (application.deviceType == 3) {
						showUserInfoInstruction();
					} else {
						showUserInfo();

						// 启动用户信息使用指南
						Intent intent = new Intent();
						intent.setClass(PadSettingActivity.this, UserInfoInstructionActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				} else {
					showUserInfo();
				}

				clearBackgroundColor();
				setTextdefaultColor();
				userInfoTV.setBackgroundColor(Color.rgb(47, 169, 210));
				userInfoTV.setTextColor(Color.WHITE);
			}
		});

		helpTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Help leaves for an external viewer. With the flag cleared, coming back runs
				// onResume, which replaces the help highlight with the language page and
				// highlights language.
				isDefaultSetting = false;
				showHelp();
				clearBackgroundColor();
				setTextdefaultColor();
				helpTV.setBackgroundColor(Color.rgb(47, 169, 210));
				helpTV.setTextColor(Color.WHITE);
				// Reports the help screen name through the application after the viewer is
				// launched.
				application.sendSceenName(getResources().getString(R.string.screen_name_helpview));
			}
		});
	}

	/**
	 * Always paired with setTextdefaultColor before one item is highlighted; a new menu item has
	 * to be added to both methods.
	 */
	private void clearBackgroundColor() {
		helpTV.setBackgroundColor(Color.WHITE);
		brightnessTV.setBackgroundColor(Color.WHITE);
		userInfoTV.setBackgroundColor(Color.WHITE);
		databaseTV.setBackgroundColor(Color.WHITE);
		languageTV.setBackgroundColor(Color.WHITE);
	}

	private void setTextdefaultColor() {
		helpTV.setTextColor(Color.rgb(102, 102, 102));
		brightnessTV.setTextColor(Color.rgb(102, 102, 102));
		userInfoTV.setTextColor(Color.rgb(102, 102, 102));
		databaseTV.setTextColor(Color.rgb(102, 102, 102));
		languageTV.setTextColor(Color.rgb(102, 102, 102));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The width is recomputed from the new orientation; an orientation value other than
		// portrait or landscape leaves it as it was.
		settingInfo.updateLanguage();
		setContentWidth(newConfig.orientation);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}

	private void showLanguage() {
		fragmentIndex = "language";
		fragment = new LanguageFragment();
		// Unlike the other show methods, this commits while allowing state loss, so it does not
		// throw if the state has already been saved.
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.item_detail_container, fragment).commitAllowingStateLoss();
	}

	private void showDataBase() {
		fragmentIndex = "database";
		fragment = new DataBaseFragment();
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.item_detail_container, fragment).commit();
	}

	private void showBrightness() {
		fragmentIndex = "brightness";
		fragment = new BrightnessFragment();
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.item_detail_container, fragment).commit();
	}

	public void showUserInfo() {
		fragmentIndex = "userinfo";
		fragment = new UserInfoFragment();
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.item_detail_container, fragment).commit();
	}

	private void showUserInfoInstruction() {
		// Uses the same "userinfo" tag as showUserInfo, so the brightness observer treats both
		// pages alike.
		fragmentIndex = "userinfo";
		fragment = new UserInfoInstructionFragment();
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.item_detail_container, fragment).commit();
	}

	private void showHelp() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The version parameter is appended with "&", so it extends a query string already present
		// in the help_url resource.
		String url_str = this.getResources().getString(R.string.help_url)+"&Ver=100";
		Uri content_url = Uri.parse(url_str);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * The local flag is saved at once on the UI thread, and only then is the task queued with "1"
	 * or "0", an empty aroId, and the stored device id and push home URL.
	 */
	private void updateSendFlag(boolean isChecked) {
		TaskManager taskManager = new TaskManager();
		UpdateSendFlagTask updateSendFlagTask = new UpdateSendFlagTask();
		updateSendFlagTask.aroId = "";
		updateSendFlagTask.deviceId = pushInfo.getDeviceID();
		updateSendFlagTask.pushHomeUrl = pushInfo.getPushHomeUrl();

		if (isChecked) {
			updateSendFlagTask.sendFlag = "1";
			pushInfo.saveAllPushSendFlag(true);

		} else {
			updateSendFlagTask.sendFlag = "0";
			pushInfo.saveAllPushSendFlag(false);
		}
		taskManager.addTask(updateSendFlagTask);
	}

	/**
	 * Portrait uses the full screen width and landscape uses 73 percent of it; for example, a
	 * width of 1280 gives (int)(1280 * 0.73f) = 934. The params are reapplied in every case,
	 * including the default one.
	 */
	private void setContentWidth(int orientation) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content
				.getLayoutParams();

		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			params.width = DeviceUtil.getScreenWidth(this);
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			params.width = (int) (DeviceUtil.getScreenWidth(this) * 0.73f);
			break;

		default:
			break;
		}

		content.setLayoutParams(params);
	}

	@Override
	public void onClickHistoryBtn() {
		Intent intent = new Intent();
		intent.setClass(PadSettingActivity.this, HistoryFragmentActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickScanBtn() {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickSettingBtn() {
	}

	@Override
	public void onClickNewsBtn() {
		Intent intent = new Intent();
		intent.setClass(PadSettingActivity.this, NewsActivity.class);
		startActivity(intent);

		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickPushBtn() {
		Intent intent = new Intent();
		intent.setClass(PadSettingActivity.this, PushListActivity.class);
		startActivity(intent);

		overridePendingTransition(0, 0);
	}

	private void setSwitch() {
		// Below API 20 the switch gets margins set in code: 16dp on the left and 8dp on the right,
		// converted to pixels.
		if (Build.VERSION.SDK_INT < 20) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) allPushSwitch
					.getLayoutParams();
			layoutParams.setMargins(DisplayUtil.dip2px(application, 16), 0,
					DisplayUtil.dip2px(application, 8), 0);
			allPushSwitch.setLayoutParams(layoutParams);
		}
	}


	/**
	 * The Handler is created while the activity's fields are initialized, so onChange runs on the
	 * thread that builds the activity.
	 */
	private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Reads the new value through settingInfo rather than from the change notification,
			// then saves it and applies it to this window.
			int brightnessValue = settingInfo.getBrightness();

			// The cast holds because fragmentIndex becomes "brightness" only in showBrightness,
			// which also stores a BrightnessFragment in fragment.
			if (TextUtils.equals(fragmentIndex, "brightness")) {
				((BrightnessFragment) fragment).updateProgressBar(brightnessValue);
			}

			settingInfo.updateBrightness(brightnessValue);
			DeviceUtil.updateBrightness(PadSettingActivity.this, brightnessValue);
		}
	};

}
