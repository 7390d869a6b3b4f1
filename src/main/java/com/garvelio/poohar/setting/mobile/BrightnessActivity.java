/*
 * Lets the user set the screen brightness with a seek bar that spans from the device's minimum
 * brightness setting up to 255. A user drag stores the new value in SettingInfo and applies it to
 * this window at once. A ContentObserver on the system screen_brightness setting is registered in
 * onResume and removed in onPause; it reloads the stored value into the bar and the window. The
 * bottom bar and the back actions switch screens without a transition animation.
 */
package com.garvelio.poohar.setting.mobile;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.util.DeviceUtil;

/**
 * 亮度设定界面
 */
public class BrightnessActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener {
	private RelativeLayout backRL;
	private BottomBar bottomBar;
	private AppApplication application;
	private SeekBar seekBar;
	private SettingInfo settingInfo;
	/**
	 * Read in initParams before initViews, because it sets both the seek bar range and the offset
	 * between progress and brightness.
	 */
	private int minimumScreenBrightness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brightness);
		initParams();
		initViews();
		initEventListners();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		application.sendSceenName(getResources().getString(R.string.brightness_setting_activity));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bottomBar.setSettingBtnLight();
		setViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getApplicationContext().getContentResolver().unregisterContentObserver(brightnessObserver);
	}

	private void initParams() {
		application = (AppApplication) getApplication();
		settingInfo = new SettingInfo(this);
		minimumScreenBrightness = DeviceUtil.getMinimumScreenBrightnessSetting(this);
	}
	
	private void initViews() {
		backRL = (RelativeLayout) findViewById(R.id.rl_back);
		bottomBar	= (BottomBar)findViewById(R.id.bottom_bar);
		bottomBar.onBottonBarClickListener = this;
		seekBar = (SeekBar) findViewById(R.id.sb_brightness);
		// With a minimum of 10 the bar runs from 0 to 245, so progress 0 means brightness 10 and
		// full progress means 255.
		seekBar.setMax(255 - minimumScreenBrightness);
	}
	
	private void setViews() {
		int brightness = settingInfo.getBrightness();
		seekBar.setProgress(brightness - minimumScreenBrightness);
		// Registered on every resume and unregistered in onPause, so the observer is active only
		// while the screen is in the foreground.
		getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("screen_brightness"), true, brightnessObserver);
	}
	
	private void initEventListners() {
		backRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BrightnessActivity.this, MobileSettingActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// True only between onStartTrackingTouch and onStopTrackingTouch, so progress set by
			// code in setViews or the observer is not written back to SettingInfo.
			private boolean isChangeProgress = false;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isChangeProgress = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isChangeProgress = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(isChangeProgress) {
					int brightness = seekBar.getProgress();
					// Adding the minimum turns progress back into an absolute brightness: progress
					// 40 with a minimum of 10 stores and applies 50.
					settingInfo.updateBrightness(minimumScreenBrightness + brightness);
					setBrightness(minimumScreenBrightness + brightness);
				}
			}
		});
	}
	
	/**
	 * Converts the 0 to 255 value to the 0.0 to 1.0 window brightness, raising anything below 1 to
	 * 1 first. For example, 50 becomes about 0.196 and 0 becomes about 0.004.
	 */
	private void setBrightness(int brightness){
	    if(brightness < 1) {
	    	brightness = 1;
	    }
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		lp.screenBrightness = (float)brightness/255.0f;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, MobileSettingActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickHistoryBtn() {
		Intent intent = new Intent();
		intent.setClass(this, HistoryFragmentActivity.class);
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
		Intent intent = new Intent();
		intent.setClass(this, MobileSettingActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Unlike the other bottom-bar actions, this one does not finish, so this screen stays on the
	 * back stack under the push list.
	 */
	@Override
	public void onClickPushBtn() {
		Intent intent = new Intent();
		intent.setClass(this, PushListActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClickNewsBtn() {
		Intent intent = new Intent();
		intent.setClass(this, NewsActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Built with a Handler on the thread constructing the activity, so onChange runs there and may
	 * touch the seek bar and window. It reads the brightness from SettingInfo, not from the system
	 * setting that triggered it.
	 */
	private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			int brightness = settingInfo.getBrightness();
			seekBar.setProgress(brightness - minimumScreenBrightness);
			setBrightness(brightness);
		}
	};
}
