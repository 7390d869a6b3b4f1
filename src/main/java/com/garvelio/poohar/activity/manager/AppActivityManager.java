package com.garvelio.poohar.activity.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities that extend BaseActivity or BaseFragmentActivity. The scan
 * screen is not in it, so finishAllActivity returns to it.
 */
public class AppActivityManager {

	private static AppActivityManager instance;

	private List<Activity> activityStack = new ArrayList<Activity>();

	/**
	 * synchronized so two first calls cannot create two managers with separate stacks.
	 */
	public static synchronized AppActivityManager getInstance() {
		if (instance == null) {
			instance = new AppActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes every activity in the stack and empties it.
	 */
	public void finishAllActivity() {
		// Iterates over a copy so a removeActivity reached while finishing cannot change the list
		// during the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
