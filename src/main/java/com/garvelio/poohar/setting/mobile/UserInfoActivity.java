/*
 * A settings screen where the user records a sex choice and a birth year, and turns on or off
 * whether that information may be used. Every choice is saved at once through UserInfo. onCreate
 * runs initParams, initViews, setViews and initEventListeners in that order, and setViews copies
 * the stored values into the radio buttons, the year text and the switch. The year picker and the
 * location-settings prompt share the single dialog field, and every dismiss path shown sets it
 * back to null. The bottom bar and back navigation open other activities with transition
 * animations turned off.
 */
package com.garvelio.poohar.setting.mobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.UserInfo;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.ui.BottomBar.OnBottonBarClickListener;
import com.garvelio.poohar.util.DialogUtil;

import java.util.Calendar;

/**
 * Implements OnBottonBarClickListener so the bottom bar's buttons call back into this activity;
 * setViews registers it as the listener.
 */
public class UserInfoActivity extends BaseActivity implements
		OnBottonBarClickListener {

	private AppApplication application;

	private RelativeLayout sexNotSelectRL, yearRL, maleRL, femaleRL, backRL,
			allowSwitchMask;

	private RadioButton sexNotSelectRB, maleRB, femaleRB;
	
	private Switch allowSwitch;

	private TextView yearTV;

	private NumberPicker yearSelect;

	private BottomBar bottomBar;

	/**
	 * Holds whichever dialog is open, either the year picker or the location prompt. Null means
	 * neither is showing, and showSystemLocationSetting relies on that.
	 */
	private Dialog dialog;

	private UserInfo userInfo;

	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// initParams and initViews must run first, because setViews and the listeners read
		// userInfo, locationManager and the view fields.
		initParams();
		initViews();
		setViews();
		initEventListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		application.sendSceenName(getResources().getString(
				R.string.input_info_activity));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Highlights the setting button each time the screen comes back to the front.
		bottomBar.setSettingBtnLight();
	}

	private void initParams() {
		application = (AppApplication) getApplication();
		userInfo = new UserInfo(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	private void initViews() {
		sexNotSelectRL = (RelativeLayout) findViewById(R.id.rl_sex_not_select);
		sexNotSelectRB = (RadioButton) findViewById(R.id.rb_sex_not_select);
		yearRL = (RelativeLayout) findViewById(R.id.rl_year);
		maleRL = (RelativeLayout) findViewById(R.id.rl_male);
		maleRB = (RadioButton) findViewById(R.id.rb_male);
		femaleRL = (RelativeLayout) findViewById(R.id.rl_female);
		femaleRB = (RadioButton) findViewById(R.id.rb_female);
		allowSwitch = (Switch) findViewById(R.id.allow_switch);
		yearTV = (TextView) findViewById(R.id.tv_year_select);
		bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
		backRL = (RelativeLayout) findViewById(R.id.rl_back);
		allowSwitchMask = (RelativeLayout) findViewById(R.id.info_allow_mask);
	}

	private void setViews() {
		bottomBar.onBottonBarClickListener = this;
		// Sex is stored as a string: "0" shows male and "1" shows female. Any other value,
		// including the "" saved by the not-selected choice, checks the not-selected button.
		if (TextUtils.equals("0", userInfo.getSex())) {
			maleRB.setChecked(true);
			femaleRB.setChecked(false);
			sexNotSelectRB.setChecked(false);
		} else if (TextUtils.equals("1", userInfo.getSex())) {
			maleRB.setChecked(false);
			femaleRB.setChecked(true);
			sexNotSelectRB.setChecked(false);
		} else {
			sexNotSelectRB.setChecked(true);
			maleRB.setChecked(false);
			femaleRB.setChecked(false);
		}
		// An empty stored birth means no year was chosen. Any other value is shown exactly as
		// stored.
		if (TextUtils.equals(userInfo.getBirth(), "")) {
			yearTV.setText(getString(R.string.not_select));
		} else {
			yearTV.setText(userInfo.getBirth());
		}
		// This runs before initEventListeners adds the switch listener, so setChecked here does
		// not save anything. The enable or disable call is therefore made directly.
		if (userInfo.isUserInfoAllow()) {
			allowSwitch.setChecked(true);
			setInfoEnable();
		} else {
			allowSwitch.setChecked(false);
			setInfoDisable();
		}
		// If the user already allowed the info but both GPS and network location are off, the
		// prompt to open system location settings is shown as soon as the screen opens.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				&& userInfo.isUserInfoAllow()) {
			showSystemLocationSetting();
		}
	}

	private void initEventListeners() {
		yearRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showYearSelectDialog();
			}
		});
		// Each sex listener is attached to both the row and its radio button, so tapping either
		// one works. Each listener sets all three buttons itself, leaving exactly one checked, and
		// saves the matching code at once.
		OnClickListener onSexNotSelectClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				sexNotSelectRB.setChecked(true);
				maleRB.setChecked(false);
				femaleRB.setChecked(false);
				userInfo.saveSex("");
			}
		};
		sexNotSelectRL.setOnClickListener(onSexNotSelectClickListener);
		sexNotSelectRB.setOnClickListener(onSexNotSelectClickListener);
		OnClickListener onMaleClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				maleRB.setChecked(true);
				femaleRB.setChecked(false);
				sexNotSelectRB.setChecked(false);
				userInfo.saveSex("0");
			}
		};
		maleRL.setOnClickListener(onMaleClickListener);
		maleRB.setOnClickListener(onMaleClickListener);
		OnClickListener onFemaleClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				femaleRB.setChecked(true);
				maleRB.setChecked(false);
				sexNotSelectRB.setChecked(false);
				userInfo.saveSex("1");
			}
		};
		femaleRL.setOnClickListener(onFemaleClickListener);
		femaleRB.setOnClickListener(onFemaleClickListener);
		// Does the same as onBackPressed: it returns to MobileSettingActivity and finishes this
		// screen.
		backRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this,
						MobileSettingActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		allowSwitchMask.setOnTouchListener(new OnTouchListener() {

			// Intercepts the touch to ask for location services before the switch can be turned on
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is blocked only when both location providers are off and the info is
				// not yet allowed. Returning true uses up the touch so the switch cannot be turned
				// on, and the prompt is shown instead. Returning false lets the switch handle the
				// touch as usual.
				if (!locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)
						&& !locationManager
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
						&& !userInfo.isUserInfoAllow()) {
					showSystemLocationSetting();
					return true;
				} else {
					return false;
				}
			}
		});
		// Saves the new allow flag and enables or greys out the sex and year controls to match.
		allowSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					userInfo.setUserInfoAllow(true);
					setInfoEnable();
				} else {
					userInfo.setUserInfoAllow(false);
					setInfoDisable();
				}
			}
		});
	}
	
	/**
	 * A disabled row or button does not receive clicks, so the sex and year listeners cannot
	 * change the stored values. The year text turns gray as a sign of this.
	 */
	private void setInfoDisable() {
		sexNotSelectRL.setEnabled(false);
		sexNotSelectRB.setEnabled(false);
		femaleRL.setEnabled(false);
		femaleRB.setEnabled(false);
		maleRB.setEnabled(false);
		maleRL.setEnabled(false);
		yearRL.setEnabled(false);
		yearTV.setTextColor(Color.GRAY);
	}
	
	@SuppressLint("NewApi")
	private void setInfoEnable() {
		sexNotSelectRL.setEnabled(true);
		sexNotSelectRB.setEnabled(true);
		femaleRL.setEnabled(true);
		femaleRB.setEnabled(true);
		maleRB.setEnabled(true);
		maleRL.setEnabled(true);
		yearRL.setEnabled(true);
		// When enabled, the year text takes maleRB's highlight color.
		yearTV.setTextColor(maleRB.getHighlightColor());
	}

	public void showYearSelectDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.year_select_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		yearSelect = (NumberPicker) view.findViewById(R.id.year_select);
		yearSelect
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		int nowYear = Calendar.getInstance().get(Calendar.YEAR);
		// Index 0 is "not selected", index i maps to year 1930 + i - 1
		String[] data = new String[nowYear - 1930 + 2];
		data[0] = getString(R.string.not_select);
		for (int i = 1; i <= nowYear - 1930 + 1; i++) {
			data[i] = String.valueOf(i + 1930 - 1);
		}
		yearSelect.setDisplayedValues(data);
		yearSelect.setMinValue(0);
		yearSelect.setMaxValue(data.length - 1);
		if (TextUtils.equals(userInfo.getBirth(), "")) {
			yearSelect.setValue(0);
		} else {
			// Subtracting 1929 reverses the value + 1930 - 1 mapping, so a stored "1931" selects
			// index 2.
			yearSelect.setValue(Integer.parseInt(userInfo.getBirth()) - 1929);
		}
		// Turning off wrapping makes the wheel stop at "not selected" and at the current year
		// instead of looping around.
		yearSelect.setWrapSelectorWheel(false);

		// Only for the Meizu brand: casts the picker's first child to EditText and sets TYPE_NULL
		// so it takes no typed input.
		if (TextUtils.equals(Build.BRAND, "Meizu")) {
			((EditText) yearSelect.getChildAt(0)).setInputType(InputType.TYPE_NULL);
		}

		// The dialog is stored in the shared field before it is shown. The OK button maps the
		// picker index back to a year and saves it, or saves "" for index 0.
		dialog = DialogUtil.createRandomDialog(this,
				getString(R.string.user_info_set_year),
				getString(R.string.ok), getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (UserInfoActivity.this.dialog != null) {
							UserInfoActivity.this.dialog.dismiss();
							UserInfoActivity.this.dialog = null;
						}
						// Index 0 means not selected. Any other index becomes a year, for example
						// 2 + 1930 - 1 = 1931.
						if (yearSelect.getValue() == 0) {
							yearTV.setText(getString(R.string.not_select));
							userInfo.saveBirth("");
						} else {
							yearTV.setText(String.valueOf(yearSelect.getValue()
									+ 1930 - 1));
							userInfo.saveBirth(String.valueOf(yearSelect.getValue()
									+ 1930 - 1));
						}
					}
				}, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (UserInfoActivity.this.dialog != null) {
							UserInfoActivity.this.dialog.dismiss();
							UserInfoActivity.this.dialog = null;
						}
					}
				}, view, Color.WHITE);
		// The back key closes the dialog and clears the shared field. Returning true stops the key
		// from also reaching the activity.
		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (UserInfoActivity.this.dialog != null) {
						UserInfoActivity.this.dialog.dismiss();
						UserInfoActivity.this.dialog = null;
					}
					return true;
				} else {
					return false;
				}
			}
		});
		// With outside touches ignored, only the buttons and the back key can close the dialog,
		// and each of those paths clears the field.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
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
		// The scan button only finishes this activity, which returns to whichever activity lies
		// beneath it in the task.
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

	@Override
	public void onClickNewsBtn() {
		Intent intent = new Intent();
		intent.setClass(this, NewsActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClickPushBtn() {
		// Unlike the other bottom-bar buttons this one does not call finish, so this screen stays
		// under the push list.
		Intent intent = new Intent();
		intent.setClass(this, PushListActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private void showSystemLocationSetting() {
		// When any dialog is already showing, including the year picker, no second dialog is
		// stacked and the call does nothing.
		if (dialog == null) {
			dialog = DialogUtil.createConfirmDialog(
					UserInfoActivity.this,
					null,
					getString(R.string.location_setting_text),
					getString(R.string.to_location_setting),
					getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Opens the system location-source settings and then dismisses the
							// prompt and clears the shared field.
							if (UserInfoActivity.this.dialog != null) {
								Intent intent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
								UserInfoActivity.this.dialog.dismiss();
								UserInfoActivity.this.dialog = null;
							}
						}
					},
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							if (UserInfoActivity.this.dialog != null) {
								UserInfoActivity.this.dialog.dismiss();
								UserInfoActivity.this.dialog = null;
							}
						}
					}, Color.WHITE);
			dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (UserInfoActivity.this.dialog != null) {
							UserInfoActivity.this.dialog.dismiss();
							UserInfoActivity.this.dialog = null;
						}
						return true;
					} else {
						return false;
					}
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

}
