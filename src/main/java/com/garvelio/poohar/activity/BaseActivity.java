package com.garvelio.poohar.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garvelio.poohar.activity.manager.AppActivityManager;

/**
 * An Activity that is in AppActivityManager's stack from onCreate to onDestroy.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Must pair with the add in onCreate, or the stack keeps a destroyed activity that
		// finishAllActivity would finish again.
		AppActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
