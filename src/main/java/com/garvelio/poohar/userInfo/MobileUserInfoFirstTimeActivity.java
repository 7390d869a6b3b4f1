/*
 * Collects a user's sex and birth year on a first-run screen and saves them through UserInfo when
 * the confirm view is clicked. onCreate runs initParams, initViews, setViews and
 * initEventListeners in that order, because setViews reads the userInfo, birthday and
 * locationManager fields set by initParams and the views found by initViews. The birthday field
 * holds the chosen year as text, or an empty string for none; the year dialog updates it and
 * confirm writes it back. One dialog field is shared by the year picker and the location-settings
 * prompt, and each of their button and back-key handlers dismisses it and resets it to null.
 */
package com.garvelio.poohar.userInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class MobileUserInfoFirstTimeActivity extends Activity {
	
	private RadioButton sexNotSelectRB;
	private RadioButton maleRB;
	private RadioButton femaleRB;
	
	private TextView yearTV;
	private TextView confirmTV;
	
	private RelativeLayout sexNotSelectRL;
	private RelativeLayout yearRL;
	private RelativeLayout maleRL;
	private RelativeLayout femaleRL;
	private RelativeLayout backRL;

	private AppInfo appInfo;
	private UserInfo userInfo;
	
	/**
	 * An empty string means no year is chosen; any other value must parse as an integer, since
	 * showYearSelectDialog passes it to Integer.parseInt.
	 */
	private String birthday; // 用于保存选中的生日
	
	private NumberPicker yearSelect; // 生日选择
	
	/**
	 * Holds whichever dialog is open; showSystemLocationSetting only opens its prompt while this
	 * is null.
	 */
	private Dialog dialog;
	private LocationManager locationManager;
	private AppApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_user_info_first);
		
		initParams();		
		initViews();
		setViews();
		initEventListeners();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, not only on creation, so the screen name string is passed to
		// the application again each time the activity comes back to the foreground.
		application.sendSceenName(getResources().getString(R.string.input_info_activity));
	}
	
    /**
     *  初始化一些变量
     */
    private void initParams(){
    	application = (AppApplication) getApplication();
    	userInfo = new UserInfo(this);
    	appInfo = new AppInfo(this);
    	// Loading the stored birth year here lets the label and the picker show a previous choice.
    	birthday = userInfo.getBirth();
    	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

	/**
	 * 初始化组件
	 */
	private void initViews(){
		sexNotSelectRL = (RelativeLayout)findViewById(R.id.rl_sex_not_select);
		sexNotSelectRB = (RadioButton)findViewById(R.id.rb_sex_not_select);
		
		yearRL = (RelativeLayout) findViewById(R.id.rl_year);
		maleRL = (RelativeLayout)findViewById(R.id.rl_male);
		maleRB = (RadioButton)findViewById(R.id.rb_male);
		
		femaleRL = (RelativeLayout)findViewById(R.id.rl_female);
		femaleRB = (RadioButton)findViewById(R.id.rb_female);
		
		yearTV = (TextView)findViewById(R.id.tv_year_select);
		
		backRL = (RelativeLayout)findViewById(R.id.rl_back);
		confirmTV = (TextView)findViewById(R.id.ib_confirm);   
	}
	
	/**
	 * 设置组件属性
	 */
	@SuppressLint("NewApi")
	private void setViews(){
		// A stored sex of "0" checks male and "1" checks female; any other value, including empty,
		// checks the not-selected button. These are the same codes that confirm writes back.
		if(TextUtils.equals("0", userInfo.getSex())){
			maleRB.setChecked(true);
			femaleRB.setChecked(false);
			sexNotSelectRB.setChecked(false);
		}else if(TextUtils.equals("1", userInfo.getSex())){
			maleRB.setChecked(false);
			femaleRB.setChecked(true);
			sexNotSelectRB.setChecked(false);
		}else{
			sexNotSelectRB.setChecked(true);
			maleRB.setChecked(false);
			femaleRB.setChecked(false);
		}
		
		yearTV.setTextColor(maleRB.getHighlightColor());
		// An empty stored birth year shows the not-selected string rather than a blank label.
		if(TextUtils.equals(birthday, "")){
			yearTV.setText(getString(R.string.not_select));
		}else{
			yearTV.setText(birthday);
		}
		
		// 如果GPS和网络定位都未开启，显示定位设置的对话框
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// This runs inside onCreate, so the prompt can appear as soon as the screen opens, and
			// it takes the shared dialog field.
			showSystemLocationSetting();
		}
	}
	
	@Override
	public void onBackPressed() {
		// 回退到第一级提示界面
		appInfo.setToInstruction(true);
		// Sets the instruction flag and reopens UserInfoInstructionActivity without saving
		// anything chosen here; the back view's click listener repeats these same steps.
		Intent toUserInfoInstructionActivity = new Intent();
		toUserInfoInstructionActivity.setClass(MobileUserInfoFirstTimeActivity.this,
				UserInfoInstructionActivity.class);
		startActivity(toUserInfoInstructionActivity); 
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Each sex option registers one listener on both its row layout and its radio button, so
	 * tapping either one checks that button and clears the other two, keeping one of the three
	 * checked.
	 */
	private void initEventListeners(){
		//返回按钮（注册提示界面）
		backRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 回退到第一级提示界面
        		appInfo.setToInstruction(true);
        		Intent toUserInfoInstructionActivity = new Intent();
        		toUserInfoInstructionActivity.setClass(MobileUserInfoFirstTimeActivity.this,
        				UserInfoInstructionActivity.class);
        		startActivity(toUserInfoInstructionActivity); 
        		finish();
            }
        });
		
		//生日
		yearRL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showYearSelectDialog();
			}
		});
		
		//保密
		OnClickListener onSexNotSelectClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				sexNotSelectRB.setChecked(true);
				
				maleRB.setChecked(false);
				femaleRB.setChecked(false);
			}
		};
		
		sexNotSelectRL.setOnClickListener(onSexNotSelectClickListener);
		sexNotSelectRB.setOnClickListener(onSexNotSelectClickListener);
		
		//男性
		OnClickListener onMaleClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				maleRB.setChecked(true);
				
				femaleRB.setChecked(false);
				sexNotSelectRB.setChecked(false);
			}
		};
		
		maleRL.setOnClickListener(onMaleClickListener);
		maleRB.setOnClickListener(onMaleClickListener);
		
		//女性
		OnClickListener onFemaleClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				femaleRB.setChecked(true);
				
				maleRB.setChecked(false);
				sexNotSelectRB.setChecked(false);
			}
		};
		
		femaleRL.setOnClickListener(onFemaleClickListener);
		femaleRB.setOnClickListener(onFemaleClickListener);
		
		// 注册页面完成
		confirmTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	// Maps the checked button back to the stored code: "0" for male, "1" for female,
            	// empty for not selected.
            	if(maleRB.isChecked()){
            		userInfo.saveSex("0");
            	}else if(femaleRB.isChecked()){
            		userInfo.saveSex("1");
            	}else{
            		userInfo.saveSex("");
            	}
            	
            	// Saves the birthday as it stands, empty if no year was picked, then sets the
            	// instruction flag to false, the reverse of the back path, before closing.
            	userInfo.setUserInfoAllow(true);
            	userInfo.saveBirth(birthday);
            	
            	appInfo.setToInstruction(false);
            	finish();
            }
		});
		
		
	}
	
	/**
	 * 显示生日选择的Dialog
	 */
	public void showYearSelectDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.year_select_dialog, (ViewGroup) findViewById(R.id.dialog));
		
		// 年份选择控件
		yearSelect = (NumberPicker) view.findViewById(R.id.year_select);
		// Blocking descendant focus keeps the picker's text field from taking focus and raising
		// the keyboard.
		yearSelect.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Index 0 holds the not-selected entry and indices 1 onward hold the years from 1930
		// through the current year, so the array needs current year minus 1930 plus 2 slots.
		String[] data = new String[Calendar.getInstance().get(Calendar.YEAR) - 1930 + 2];
		data[0] = this.getString(R.string.not_select);
		// Index i shows year i + 1929, so index 1 is 1930 and index 2 is 1931; Calendar is queried
		// again for the loop bound on each pass.
		for(int i = 1; i <= Calendar.getInstance().get(Calendar.YEAR) - 1930 + 1; i++){
			data[i] = String.valueOf(i + 1930 - 1);
		}
		// Displayed values are set before the range, so the maximum index never exceeds the array
		// length, which NumberPicker checks.
		yearSelect.setDisplayedValues(data);
		yearSelect.setMinValue(0);
		yearSelect.setMaxValue(data.length - 1);
		
		if(TextUtils.equals(birthday, "")){
			yearSelect.setValue(0);
		}else{
			// A held year maps back to its picker index as year - 1930 + 1, e.g. 1990 becomes
			// 61. A held value that is not a number makes parseInt throw.
			yearSelect.setValue(Integer.parseInt(birthday) - 1930 + 1);
		}
		yearSelect.setWrapSelectorWheel(false); // 不循环滚动
		
		// 魅族手机禁用NumberPicker的输入
		if(TextUtils.equals(Build.BRAND, "Meizu")){
			((EditText) yearSelect.getChildAt(0)).setInputType(InputType.TYPE_NULL);
		}
		// Both buttons dismiss through the activity field rather than the callback parameter and
		// reset it to null, so showSystemLocationSetting can open its prompt later. The positive
		// button turns the picker index back into a year with value + 1929, or into an empty
		// birthday at index 0, and updates the label to match.
		dialog = DialogUtil.createRandomDialog(MobileUserInfoFirstTimeActivity.this, getString(R.string.user_info_set_year), getString(R.string.ok), getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(MobileUserInfoFirstTimeActivity.this.dialog != null){
							MobileUserInfoFirstTimeActivity.this.dialog.dismiss();
							MobileUserInfoFirstTimeActivity.this.dialog = null;
						}
						if(yearSelect.getValue() == 0){
							yearTV.setText(MobileUserInfoFirstTimeActivity.this.getString(R.string.not_select));
							birthday = "";
						}else{
							yearTV.setText(String.valueOf(yearSelect.getValue() + 1930 - 1));
							birthday = String.valueOf(yearSelect.getValue() + 1930 - 1);
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(MobileUserInfoFirstTimeActivity.this.dialog != null){
							MobileUserInfoFirstTimeActivity.this.dialog.dismiss();
							MobileUserInfoFirstTimeActivity.this.dialog = null;
						}
					}
				}, view, Color.WHITE);
		// The back key is consumed after dismissing, so the dialog's own cancel handling does not
		// also run and the field is cleared in one place.
		dialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
						if(MobileUserInfoFirstTimeActivity.this.dialog != null){
							MobileUserInfoFirstTimeActivity.this.dialog.dismiss();
							MobileUserInfoFirstTimeActivity.this.dialog = null;
						}
					return true;
				} else {
					return false; // 默认返回 false
				}
			}
		});
        // 设定默认点击外围不能取消
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
	}
	/**
	 * 显示跳转到系统定位设置界面的对话框
	 */
	private void showSystemLocationSetting() {
		// The prompt opens only when no other dialog is held in the field, so a dialog that is
		// already showing is not replaced.
		if (dialog == null) {
			dialog = DialogUtil.createConfirmDialog(MobileUserInfoFirstTimeActivity.this, null,
					getString(R.string.location_setting_text),
					getString(R.string.to_location_setting), getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface innerDialog, int which) {
							// Checks the activity field, not innerDialog, because the field is
							// what the other paths test and reset.
							if (dialog != null) {
								Intent intent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Opens the system location settings screen and then dismisses the
								// prompt; this activity is not finished and stays underneath.
								startActivity(intent);
								dialog.dismiss();
								dialog = null;
							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (MobileUserInfoFirstTimeActivity.this.dialog != null) {
								MobileUserInfoFirstTimeActivity.this.dialog.dismiss();
								MobileUserInfoFirstTimeActivity.this.dialog = null;
							}
						}
					}, Color.WHITE);
			dialog.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (MobileUserInfoFirstTimeActivity.this.dialog != null) {
								MobileUserInfoFirstTimeActivity.this.dialog.dismiss();
								MobileUserInfoFirstTimeActivity.this.dialog = null;
							}
						return true;
					}
					return false; // 默认返回 false
				}
			});
			// Touching outside does not cancel, so only the button and back-key handlers reset the
			// field.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
	
}
