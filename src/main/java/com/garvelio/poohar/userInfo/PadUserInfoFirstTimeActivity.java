/*
 * Shows a first-run form where the user picks a sex and a birth year, then stores both through
 * UserInfo when confirm is tapped. onCreate runs initParams, initViews, setViews and
 * initEventListeners in that order: setViews reads the stored values and location manager that
 * initParams loads, and the listeners need the views initViews finds. The chosen year lives only
 * in the birthday field until confirm writes it out. The back key and the back row discard it and
 * reopen UserInfoInstructionActivity. The year picker and the location prompt share the one dialog
 * field, which their buttons and back-key handlers set back to null.
 */
package com.garvelio.poohar.userInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.AppInfo;
import com.garvelio.poohar.entity.UserInfo;
import com.garvelio.poohar.util.DialogUtil;

import java.util.Calendar;

public class PadUserInfoFirstTimeActivity extends Activity {

	/**
	 * These three buttons act as one exclusive group only by hand: setViews and each sex listener
	 * check exactly one of them and clear the other two.
	 */
	private RadioButton sexNotSelectRB, maleRB, femaleRB;

	private TextView yearTV;
	
	private TextView confirmTV;

	private RelativeLayout sexNotSelectRL, yearRL, backRL, maleRL, femaleRL;

	private NumberPicker yearSelect;

	/**
	 * Holds whichever dialog is open, or null; showSystemLocationSetting builds its prompt only
	 * while this is null.
	 */
	private Dialog dialog;

	private UserInfo userInfo;

	private AppInfo appInfo;

	/**
	 * Birth year as text such as "1990", or "" for not selected; the year dialog edits it and only
	 * the confirm listener saves it.
	 */
	private String birthday;

	private AppApplication application;
	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_user_info_first);
		initParams();
		initViews();
		setViews();
		initEventListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		application.sendSceenName(getResources().getString(
				R.string.input_info_activity_tab));

	}

	private void initParams() {
		application = (AppApplication) getApplication();
		userInfo = new UserInfo(this);
		appInfo = new AppInfo(this);
		birthday = userInfo.getBirth();
		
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

		yearTV = (TextView) findViewById(R.id.tv_year_select);

		backRL = (RelativeLayout) findViewById(R.id.rl_back);
		confirmTV = (TextView)findViewById(R.id.ib_confirm);
	}

	@SuppressLint("NewApi")
	private void setViews() {
		// Stored code "0" checks male and "1" female; any other value, empty included, checks not
		// selected, matching the codes the confirm listener saves.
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
		yearTV.setTextColor(maleRB.getHighlightColor());
		// An empty stored year shows the not-selected label rather than a blank field.
		if (TextUtils.equals(birthday, "")) {
			yearTV.setText(getString(R.string.not_select));
		} else {
			yearTV.setText(birthday);
		}
		
		// The prompt appears only when both the GPS and the network providers are off; either one
		// being enabled is enough to skip it.
		if (!locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) 
				&& !locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			showSystemLocationSetting();
		}

	}
	@Override
	public void onBackPressed() {
		// Leaving by back saves nothing and sets the instruction flag to true before reopening the
		// instruction screen.
		appInfo.setToInstruction(true);
		Intent intent = new Intent();
		intent.setClass(this, UserInfoInstructionActivity.class);
		startActivity(intent);
		finish();

		super.onBackPressed();
	}

	private void initEventListeners() {

		// Same path as onBackPressed, so both exits leave the stored sex and year unchanged.
		backRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appInfo.setToInstruction(true);
				Intent intent = new Intent();
				intent.setClass(PadUserInfoFirstTimeActivity.this, UserInfoInstructionActivity.class);
				startActivity(intent);
				finish();
			}
		});

		yearRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showYearSelectDialog();
			}
		});

		// Each row and its radio button share one listener, so a tap anywhere on a row selects
		// that choice.
		View.OnClickListener onSexNotSelectClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sexNotSelectRB.setChecked(true);
				maleRB.setChecked(false);
				femaleRB.setChecked(false);
			}
		};

		sexNotSelectRL.setOnClickListener(onSexNotSelectClickListener);
		sexNotSelectRB.setOnClickListener(onSexNotSelectClickListener);

		View.OnClickListener onMaleClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				maleRB.setChecked(true);
				femaleRB.setChecked(false);
				sexNotSelectRB.setChecked(false);
			}
		};

		maleRL.setOnClickListener(onMaleClickListener);
		maleRB.setOnClickListener(onMaleClickListener);

		View.OnClickListener onFemaleClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				femaleRB.setChecked(true);
				maleRB.setChecked(false);
				sexNotSelectRB.setChecked(false);
			}
		};

		femaleRL.setOnClickListener(onFemaleClickListener);
		femaleRB.setOnClickListener(onFemaleClickListener);
		
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//记录性别
				if (maleRB.isChecked()) {
					userInfo.saveSex("0");
				} else if (femaleRB.isChecked()) {
					userInfo.saveSex("1");
				} else {
					userInfo.saveSex("");
				}
				// The allow flag is set on every confirm, even when both choices stay at not
				// selected.
				userInfo.setUserInfoAllow(true);
				//记录生日
				userInfo.saveBirth(birthday);
				
				// Unlike the back paths, confirming clears the instruction flag and just finishes,
				// starting no other activity.
				PadUserInfoFirstTimeActivity.this.appInfo.setToInstruction(false);
				
				finish();
			}
		});

	}

	/**
	 * Builds a new picker dialog on each call and stores it in dialog, replacing any reference
	 * already there.
	 */
	public void showYearSelectDialog() {
		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.year_select_dialog,
				(ViewGroup) findViewById(R.id.dialog));

		yearSelect = (NumberPicker) view.findViewById(R.id.year_select);
		// Blocking descendant focus keeps the picker's inner text field from taking input, so a
		// year can only be scrolled to.
		yearSelect.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		int nowYear = Calendar.getInstance().get(Calendar.YEAR);
		// Index 0 means "not selected"; index i stands for the year 1929 + i
		String[] data = new String[nowYear - 1930 + 2];
		data[0] = getString(R.string.not_select);
		for (int i = 1; i <= nowYear - 1930 + 1; i++) {
			data[i] = String.valueOf(i + 1930 - 1);
		}
		yearSelect.setDisplayedValues(data);
		// The range has to span exactly the indices of data, or the picker cannot map each value
		// to a label.
		yearSelect.setMinValue(0);
		yearSelect.setMaxValue(data.length - 1);
		if (TextUtils.equals(birthday, "")) {
			yearSelect.setValue(0);
		} else {
			// The held year maps back to its index by subtracting 1929, the inverse of the table
			// above, so 1990 selects index 61. A non-numeric stored value throws
			// NumberFormatException, and a year before 1930 or after the current year is outside
			// 0..data.length-1.
			yearSelect.setValue(Integer.parseInt(birthday) - 1929);
		}

		// Called after the range is set, because setting the range resets wrapping; the wheel then
		// stops at not selected and the current year.
		yearSelect.setWrapSelectorWheel(false);

		dialog = DialogUtil.createRandomDialog(PadUserInfoFirstTimeActivity.this,
				getString(R.string.user_info_set_year), getString(R.string.ok),
				getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismisses first, then turns the index back into a year by adding 1929,
						// so index 61 gives "1990" and index 0 resets birthday to "".
						if (PadUserInfoFirstTimeActivity.this.dialog != null) {

							PadUserInfoFirstTimeActivity.this.dialog.dismiss();
							PadUserInfoFirstTimeActivity.this.dialog = null;
						}
						if (yearSelect.getValue() == 0) {
							yearTV.setText(getString(R.string.not_select));
							birthday = "";
						} else {
							yearTV.setText(String.valueOf(yearSelect
									.getValue() + 1930 - 1));
							birthday = String.valueOf(yearSelect
									.getValue() + 1930 - 1);
						}
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (PadUserInfoFirstTimeActivity.this.dialog != null) {

							PadUserInfoFirstTimeActivity.this.dialog.dismiss();
							PadUserInfoFirstTimeActivity.this.dialog = null;
						}
					}
				}, view, Color.WHITE);
		// Handling back here and returning true keeps the press from reaching onBackPressed, which
		// would leave the form.
		PadUserInfoFirstTimeActivity.this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (PadUserInfoFirstTimeActivity.this.dialog != null) {

						PadUserInfoFirstTimeActivity.this.dialog.dismiss();
						PadUserInfoFirstTimeActivity.this.dialog = null;
					}
					result = true;
				} 
				return result;
			}
		});
		// Outside taps are ignored so the dialog closes only through handlers that reset the
		// dialog field.
		PadUserInfoFirstTimeActivity.this.dialog.setCanceledOnTouchOutside(false);
		PadUserInfoFirstTimeActivity.this.dialog.show();
	}
	
	private void showSystemLocationSetting() {
		// Skips the prompt while another dialog is referenced, so the two never stack.
		if (dialog == null) {
			dialog = DialogUtil.createConfirmDialog(
					PadUserInfoFirstTimeActivity.this, null,
					getString(R.string.location_setting_text),
					getString(R.string.to_location_setting),
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the system location settings page, then dismisses and clears
							// the field.
							if (PadUserInfoFirstTimeActivity.this.dialog != null) {
								Intent i = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(i);
								PadUserInfoFirstTimeActivity.this.dialog.dismiss();
								PadUserInfoFirstTimeActivity.this.dialog = null;
							}
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (PadUserInfoFirstTimeActivity.this.dialog != null) {
								PadUserInfoFirstTimeActivity.this.dialog.dismiss();
								PadUserInfoFirstTimeActivity.this.dialog = null;
							}
						}
					}, Color.WHITE);
			PadUserInfoFirstTimeActivity.this.dialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							boolean result = false;
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (PadUserInfoFirstTimeActivity.this.dialog != null) {
									PadUserInfoFirstTimeActivity.this.dialog.dismiss();
									PadUserInfoFirstTimeActivity.this.dialog = null;
								}
								result = true;
							}
							return result;
						}
					});
			PadUserInfoFirstTimeActivity.this.dialog.setCanceledOnTouchOutside(false);
			PadUserInfoFirstTimeActivity.this.dialog.show();
		}

	}
	
}
