/*
 * Shows and edits the user's sex, birth year and an on/off permission flag, all read from and
 * saved through a UserInfo object built on the host PadSettingActivity. onCreateView runs
 * initParams, initViews, setViews and initEventListners in that order, because each step reads
 * fields the one before it set. Sex choices are saved on click as "0", "1" or "", and the year
 * dialog saves a year string or "". When neither GPS nor network location is enabled, a prompt to
 * open the system location settings appears on load if the flag is on, or on a touch of the switch
 * mask if it is off. The single dialog field holds whichever dialog is open and goes back to null
 * when that dialog closes.
 */
package com.garvelio.poohar.setting.pad;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.UserInfo;
import com.garvelio.poohar.util.DialogUtil;

import java.util.Calendar;

public class UserInfoFragment extends Fragment {

	private PadSettingActivity activity;
	private UserInfo userInfo;
	/**
	 * Holds the dialog now open, either the year picker or the location prompt; null means none is
	 * open, and showSystemLocationSetting builds a prompt only while it is null.
	 */
	private Dialog dialog;
	private LocationManager locationManager;
	private RelativeLayout sexNotSelectRL;
	private RelativeLayout maleRL;
	private RadioButton sexNotSelectRB;
	private RelativeLayout femaleRL;
	private RadioButton maleRB;
	private RadioButton femaleRB;
	private RelativeLayout yearRL;
	private RelativeLayout allowSwitchMask;
	private TextView yearTV;
	private Switch allowSwitch;
	private NumberPicker yearSelect;
	private AppApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_info_fragment, container, false);
		// initParams must come first: setViews reads userInfo and locationManager, and every
		// listener uses them.
		initParams();
		initViews(rootView);
		setViews();
		initEventListners();
        return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Passes this screen's name string to the application on every start, not only on the
		// first.
		application.sendSceenName(getResources().getString(
				R.string.input_info_activity_tab));
	}
	
	private void initParams(){
        // The cast needs the host to be a PadSettingActivity; any other host throws
        // ClassCastException here.
        activity = (PadSettingActivity) getActivity();
        application = (AppApplication)activity.getApplication();
        userInfo = new UserInfo(activity);
        locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
	}
	
	private void initViews(View rootView){
		sexNotSelectRL = (RelativeLayout)rootView.findViewById(R.id.rl_sex_not_select);
		sexNotSelectRB = (RadioButton)rootView.findViewById(R.id.rb_sex_not_select);
		yearRL = (RelativeLayout)rootView.findViewById(R.id.rl_year);
		maleRL = (RelativeLayout)rootView.findViewById(R.id.rl_male);
		maleRB = (RadioButton)rootView.findViewById(R.id.rb_male);
		femaleRL = (RelativeLayout)rootView.findViewById(R.id.rl_female);
		femaleRB = (RadioButton)rootView.findViewById(R.id.rb_female);
		allowSwitch = (Switch)rootView.findViewById(R.id.allow_switch);
		yearTV = (TextView)rootView.findViewById(R.id.tv_year_select);
		allowSwitchMask = (RelativeLayout)rootView.findViewById(R.id.info_allow_mask);
	}
	
	private void setViews(){
	    // Stored codes are "0" for male and "1" for female; anything else, including "" or null,
	    // checks "not selected". All three buttons are set each time, so exactly one ends up
	    // checked.
	    if(TextUtils.equals("0",userInfo.getSex())){
	    	maleRB.setChecked(true);
	    	femaleRB.setChecked(false);
	    	sexNotSelectRB.setChecked(false);
	    }
	    else if(TextUtils.equals("1",userInfo.getSex())){
	    	maleRB.setChecked(false);
	    	femaleRB.setChecked(true);
	    	sexNotSelectRB.setChecked(false);
	    }
	    else{
	    	sexNotSelectRB.setChecked(true);
	    	maleRB.setChecked(false);
	    	femaleRB.setChecked(false);
	    }
	    
		// An empty stored birth shows the "not selected" text rather than a blank.
		if(TextUtils.equals(userInfo.getBirth(), ""))
			yearTV.setText(getString(R.string.not_select));
		else
			yearTV.setText(userInfo.getBirth());
		
		// setChecked runs before initEventListners registers the change listener, so loading the
		// stored flag here does not save it again.
		if(userInfo.isUserInfoAllow()){
			allowSwitch.setChecked(true);
			setInfoEnable();
		}
		else{
			allowSwitch.setChecked(false);
			setInfoDisable();
		}
		
		// The flag is on but no location provider is enabled, so the settings prompt opens as soon
		// as the view is built.
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&&!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				&& userInfo.isUserInfoAllow()){
			showSystemLocationSetting();
		}
	}
	
	private void initEventListners(){
		yearRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showYearSelectDialog();
			}
		});
		
		// The row and its radio button share one listener, so a tap on either gives the same
		// result. The "" it saves falls into the "not selected" case in setViews.
		OnClickListener onSexNotSelectClickListener = new View.OnClickListener() {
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

		OnClickListener onMaleClickListener = new View.OnClickListener() {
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

		OnClickListener onFemaleClickListener = new View.OnClickListener() {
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
		
		// With the flag off and no location provider enabled, a touch opens the settings prompt
		// and returns true, which consumes the event. In every other case it returns false and the
		// touch goes on to other handlers.
		allowSwitchMask.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&&!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) 
					&& !userInfo.isUserInfoAllow()){
					showSystemLocationSetting();
					return true;
				}else
					return false;
			}
		});
		allowSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every change of the switch saves the flag and turns the edit rows on or off to
				// match.
				if(isChecked){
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
	 * A disabled row and button no longer deliver their click listeners, so sex and year can't be
	 * changed while the flag is off. The year text turns gray to show this.
	 */
	private void setInfoDisable(){
		sexNotSelectRL.setEnabled(false);
		sexNotSelectRB.setEnabled(false);
		femaleRL.setEnabled(false);
		femaleRB.setEnabled(false);
		maleRB.setEnabled(false);
		maleRL.setEnabled(false);
		yearRL.setEnabled(false);
		yearTV.setTextColor(Color.GRAY);
	}
	private void setInfoEnable(){
		sexNotSelectRL.setEnabled(true);
		sexNotSelectRB.setEnabled(true);
		femaleRL.setEnabled(true);
		femaleRB.setEnabled(true);
		maleRB.setEnabled(true);
		maleRL.setEnabled(true);
		yearRL.setEnabled(true);
		// Enabling gives the year text the male radio button's highlight color.
		yearTV.setTextColor(maleRB.getHighlightColor());
	}
	
	 public void showYearSelectDialog() {
        LayoutInflater factory = activity.getLayoutInflater();
        View view = factory.inflate(R.layout.year_select_dialog,(ViewGroup) activity.findViewById(R.id.dialog));
        yearSelect = (NumberPicker) view.findViewById(R.id.year_select);
        // Blocking descendant focus keeps the picker's inner edit field from taking focus, so a
        // value is chosen only by scrolling.
        yearSelect.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        
		Calendar cal = Calendar.getInstance(); 
        int nowYear = cal.get(Calendar.YEAR);
        // index 0 means "not selected"; index i stands for the year 1929 + i
        String[] data = new String[nowYear-1930+2];
        data[0] = getString(R.string.not_select);
        for (int i = 1; i <= nowYear-1930+1; i++){
        	data[i] = String.valueOf(i+1930-1);
        }
        yearSelect.setDisplayedValues(data);
        yearSelect.setMinValue(0);
        yearSelect.setMaxValue(data.length-1);
        // The stored year maps back to its index by subtracting 1929, so "1985" gives 56, the
        // entry labeled 1985. An empty value selects index 0.
        if(TextUtils.equals(userInfo.getBirth(), ""))
        	yearSelect.setValue(0);
        else
        	yearSelect.setValue(Integer.parseInt(userInfo.getBirth())-1929);
        // With wrapping off, scrolling stops at the ends instead of jumping from the latest year
        // back to "not selected".
        yearSelect.setWrapSelectorWheel(false);
        
        dialog = DialogUtil.createRandomDialog(activity,
                getString(R.string.user_info_set_year),
                getString(R.string.ok), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
                    	// The OK handler dismisses the dialog and clears the field first, so
                    	// showSystemLocationSetting can open a prompt later.
                    	if(dialog != null){
							dialog.dismiss();
							dialog = null;
                    	}
						// Index 0 saves "". Any other index i saves and shows i+1929, so 56
						// becomes "1985", the inverse of the mapping used when the dialog opens.
						if(yearSelect.getValue() == 0){
							yearTV.setText(getString(R.string.not_select));							
							userInfo.saveBirth("");
						}
						else {
							yearTV.setText(String.valueOf(yearSelect.getValue()+1930-1));							
							userInfo.saveBirth(String.valueOf(yearSelect.getValue()+1930-1));
						}
					}
				},
                new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
                    	if(dialog != null){
							dialog.dismiss();
							dialog = null;
                    	}
					}
				}, view,Color.WHITE);
        // Back is handled here: it dismisses and clears the field, then returns true to consume
        // the key. Together with the outside-touch block below, this means the dialog closes only
        // through a handler that sets the field to null.
        dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
                	if(UserInfoFragment.this.dialog != null){
                		UserInfoFragment.this.dialog.dismiss();
                		UserInfoFragment.this.dialog = null;
                	}
					return true;
				}
				return false;
			}
		});
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
	
	private void showSystemLocationSetting(){
		// While any dialog is open this does nothing, so repeated touches on the mask don't stack
		// prompts.
		if(dialog == null){
			dialog = DialogUtil.createConfirmDialog(activity, null,
					getString(R.string.location_setting_text),
					getString(R.string.to_location_setting),
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
	            			if(UserInfoFragment.this.dialog != null){
	    						// Opens the system screen for location source settings, named by
	    						// its action string.
	    						Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
	    						startActivity(intent);
	    						UserInfoFragment.this.dialog.dismiss();
	    						UserInfoFragment.this.dialog = null;
	            			}
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
	            			if(UserInfoFragment.this.dialog != null){
	            				UserInfoFragment.this.dialog.dismiss();
	            				UserInfoFragment.this.dialog = null;
	            			}
						}
					},Color.WHITE);
			dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
	                	if(UserInfoFragment.this.dialog != null){
	                		UserInfoFragment.this.dialog.dismiss();
	                		UserInfoFragment.this.dialog = null;
	                	}
						return true;
					}
					return false;
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
}
