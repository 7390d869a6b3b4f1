/*
 * Shows an instruction screen that either leads into first-time info entry or skips it, recording
 * the choice in the AppInfo instruction flag. The pad form's back paths set that flag to true and
 * return here.
 */
package com.garvelio.poohar.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.AppInfo;

public class UserInfoInstructionActivity extends Activity {
	private TextView toUserInfo, toScan;

	private AppApplication application;

	private AppInfo appInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_instruction);
		initParams();
		initViews();
		initEventListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// deviceType 1 is a phone, anything else a tablet
		if (application.deviceType == 1) {
			application.sendSceenName(getResources().getString(
					R.string.start_input_info_activity));
		} else {
			application.sendSceenName(getResources().getString(
					R.string.start_input_info_activity_tab));
		}
	}

	private void initParams() {
		application = (AppApplication) getApplication();
		appInfo = new AppInfo(this);
		// Phones are held in portrait; other device types keep the default orientation.
		if (application.deviceType == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		} 
	}

	private void initViews() {
		toUserInfo = (TextView) findViewById(R.id.tv_to_user_info);
		toScan = (TextView) findViewById(R.id.tv_skip);
	}
	
	private void initEventListeners() {
		
		toUserInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appInfo.setToInstruction(false);
				
				Intent intent = new Intent();
				// The pad form opens unless deviceType is 1, which gets the mobile form; this
				// screen then finishes, so it stays off the back stack.
				if (application.deviceType != 1) {
					intent.setClass(UserInfoInstructionActivity.this, PadUserInfoFirstTimeActivity.class);
				} else {
					intent.setClass(UserInfoInstructionActivity.this, MobileUserInfoFirstTimeActivity.class);
				}
				startActivity(intent);
				
				finish();
			}
		});
		
		toScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping sets the flag to true and closes without starting another screen.
				appInfo.setToInstruction(true);
				finish();
			}
		});
	}
}
