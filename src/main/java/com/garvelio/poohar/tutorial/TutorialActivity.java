/*
 * Shows a four-page swipeable tutorial whose indicator image tracks the current page. onCreate
 * reads the launch parameters, builds the views, then attaches listeners; the listeners need the
 * views that initViews finds, so this order matters. The cancel text opens
 * UserInfoInstructionActivity and closes the tutorial. When the activity is launched with the
 * first-open flag, Back goes to the home screen and exits the process; otherwise Back does
 * nothing. The inner adapter inflates each page from its layout on demand and removes it when the
 * pager discards it.
 */
package com.garvelio.poohar.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.userInfo.UserInfoInstructionActivity;

/**
 * 此类功能： [使用教程]
 *
 */
public class TutorialActivity extends Activity {

	// 图片指示器
	private final int[] pagesIndicators = { R.drawable.introduce_pageindicator_p1, R.drawable.introduce_pageindicator_p2,
			R.drawable.introduce_pageindicator_p3, R.drawable.introduce_pageindicator_p4 };

	// 介绍的页面
	private final int[] introducePages = { R.layout.introduce_p1, R.layout.introduce_p2, R.layout.introduce_p3,
			R.layout.introduce_p4 };

	/**
	 * Index of the visible page, shared by the indicator and the pager. It starts at 0 and must
	 * stay within both arrays, which have the same length.
	 */
	private int iPosition;

	private ImageView viewpaperIndicator;

	private boolean isFirstOpenApp;

	private AppApplication application;
	private TextView cancel;

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);

		initParams();

		initViews();

		initListeners();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Reports the tutorial screen name to the application each time the screen becomes
		// visible.
		application.sendSceenName(getResources().getString(R.string.screen_name_tutorial));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		viewPager.removeAllViews();
		LinearLayout linmanager = (LinearLayout) findViewById(R.id.idLinearLayout_Tutorial);
		linmanager.removeAllViews();

		viewpaperIndicator = null;
		viewPager = null;

		System.gc();
	}

	@Override
	public void onBackPressed() {
		if (isFirstOpenApp) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);

			finish();
			// System.exit ends the whole process right after the home intent is sent, so no part
			// of the app keeps running behind the home screen.
			System.exit(0);
		}
	}

	/**
	 * [初始化参数]
	 */
	private void initParams() {
		application = (AppApplication) getApplication();

		// The extra key is read as "isFirsetOpen", so a caller must use exactly that key. Any
		// other key leaves the flag false, and Back then does nothing.
		isFirstOpenApp = getIntent().getBooleanExtra("isFirsetOpen", false);

		// A deviceType of 1 locks the screen to portrait; any other value leaves the orientation
		// as declared.
		if (application.deviceType == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * [初始化控件]
	 */
	private void initViews() {
		// 指示器
		viewpaperIndicator = (ImageView) findViewById(R.id.viewpaper_indicator);
		// On a freshly created activity iPosition is 0, so the first indicator image is shown.
		viewpaperIndicator.setImageResource(pagesIndicators[iPosition]);

		cancel = (TextView) findViewById(R.id.tutorial_cancel);

		viewPager = (ViewPager) findViewById(R.id.idIntroduce_ViewPager);
		viewPager.setAdapter(new HelpPagerAdapter());
		viewPager.setCurrentItem(iPosition);
	}

	/**
	 * [初始化监听事件]
	 */
	private void initListeners() {

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iPosition = 0;
				Intent intent = new Intent();
				intent.setClass(TutorialActivity.this, UserInfoInstructionActivity.class);
				startActivity(intent);

				finish();
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				iPosition = index;
				// The selected page index is also used as the indicator index, so every page needs
				// a matching entry; page 2, for example, shows introduce_pageindicator_p3.
				viewpaperIndicator.setImageResource(pagesIndicators[index]);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Do nothing
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Do nothing
			}
		});

	}

	/**
	 * [介绍页面的适配器]
	 *
	 */
	private class HelpPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			System.gc();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = null;

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflates without a parent and then adds the page to the container itself, since the
			// pager expects instantiateItem to attach the view it returns.
			page = inflater.inflate(introducePages[position], null);
			container.addView(page);

			return page;
		}

		@Override
		public int getCount() {
			// The page count comes from the layout array, so pagesIndicators must be at least this
			// long for onPageSelected to stay in range.
			return introducePages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The pager matches a page view to its key by equality, which works because
			// instantiateItem returns the view itself as the key.
			return view.equals(object);
		}
	}
}
