/*
 * Shows user-info instructions and sends the user onward, either to UserInfoActivity or back to
 * MobileSettingActivity, with every route split on application.deviceType. When deviceType is 1
 * the screen is locked to portrait and each exit opens another screen before finishing; for any
 * other value the exits only finish. Creating the screen also clears the to-instruction flag held
 * by AppInfo.
 */
package com.garvelio.poohar.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.AppInfo;
import com.garvelio.poohar.setting.mobile.MobileSettingActivity;
import com.garvelio.poohar.setting.mobile.UserInfoActivity;

public class UserInfoInstructionActivity extends BaseActivity {
	private RelativeLayout backRL;
	private TextView toUserInfo;
	private AppApplication application;
	private AppInfo appInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_instruction_setting);
		initParams();
		initViews();
		initEventListeners();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The reported screen name depends on deviceType, so each case is counted under its own
		// string resource.
		if(application.deviceType == 1) {
			application.sendSceenName(getResources().getString(R.string.start_input_info_activity));
		} else {
			application.sendSceenName(getResources().getString(R.string.start_input_info_activity_tab));
		}
	}

	/**
	 * Must run before initEventListeners, because the click handlers read application.deviceType.
	 */
	private void initParams() {
		application = (AppApplication) getApplication();
		appInfo = new AppInfo(this);
		if(application.deviceType == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Cleared on every creation, whatever the deviceType.
		appInfo.setToInstruction(false);
	}

	private void initViews() {
		toUserInfo = (TextView) findViewById(R.id.tv_user_info);
		backRL = (RelativeLayout) findViewById(R.id.rl_back);
	}

	private void initEventListeners() {
		toUserInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(application.deviceType != 1) {
					finish();
				}else {
					Intent intent = new Intent();
					intent.setClass(UserInfoInstructionActivity.this, UserInfoActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		backRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(application.deviceType != 1) {
					
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(UserInfoInstructionActivity.this, MobileSettingActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * Follows the back row's handler: deviceType 1 opens MobileSettingActivity before finishing,
	 * and any other value only finishes. The superclass handler then runs as well.
	 */
	@Override
	public void onBackPressed() {
		if(application.deviceType != 1) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MobileSettingActivity.class);
			startActivity(intent);
			finish();
		}
		super.onBackPressed();
	}

}
