/*
 * Lets the user choose the database language setting from three rows, Japanese, simplified Chinese
 * and other, each holding a radio button. The choice stored in SettingInfo decides which button is
 * checked on creation and after a declined change. Picking a value different from the stored one
 * records it in selectedDataBase and opens a confirmation dialog. Confirming hands that value to
 * ClearNativeDataTask on a background executor, while declining or pressing back restores the
 * buttons to the stored choice. The bottom bar and back actions switch screens without a
 * transition animation.
 */
package com.garvelio.poohar.setting.mobile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.setting.task.ClearNativeDataTask;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.util.DialogUtil;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 语言设定界面
 */
public class DataBaseActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener {
	private RelativeLayout backRL;
	private BottomBar bottomBar;
	private RelativeLayout japanRL;
	private RelativeLayout chinaRL;
	private RelativeLayout otherRL;
	private RadioButton japanRB;
	private RadioButton chinaRB;
	private RadioButton otherRB;
	private SettingInfo settingInfo;
	private AppApplication application;
	private Dialog dialog;
	/**
	 * Holds the language code of the latest pick that differed from the stored value, and is read
	 * when the user confirms the dialog.
	 */
	private String selectedDataBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.database);
		application = (AppApplication) getApplication();
		settingInfo = new SettingInfo(this);
		initViews();
		setViews();
		initEventListners();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		application.sendSceenName(getResources().getString(R.string.db_setting_activity));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bottomBar.setSettingBtnLight();
	}

	private void initViews() {
		backRL	= (RelativeLayout)findViewById(R.id.rl_back);
		japanRL = (RelativeLayout) findViewById(R.id.rl_japan);
		japanRB = (RadioButton) findViewById(R.id.rb_japan);
		chinaRL	= (RelativeLayout)findViewById(R.id.rl_china);
		chinaRB = (RadioButton) findViewById(R.id.rb_china);
		otherRL = (RelativeLayout) findViewById(R.id.rl_other);
		otherRB	= (RadioButton)findViewById(R.id.rb_other);
		bottomBar	= (BottomBar)findViewById(R.id.bottom_bar);
	}
	
	/**
	 * The stored value is compared with the Locale language codes "ja" and "zh", so any other
	 * stored value, including null or "en", checks the other button.
	 */
	private void setViews() {
		bottomBar.onBottonBarClickListener = this;
		// 判断语言是否是日语并且是否匹配上
		if(TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage())) {
			japanRB.setChecked(true);
		/* 判断语言是否是中文，并且是否匹配上 */
		}else if(TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
			chinaRB.setChecked(true);
		/* 选择其他语言 */
		}else {
			otherRB.setChecked(true);
		}
	}

	private void initEventListners() {
		backRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DataBaseActivity.this, MobileSettingActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		// Shared by the row and its radio button, so a tap on either checks Japanese and unchecks
		// the other two. No dialog appears when Japanese is already stored.
		View.OnClickListener onJapanClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				japanRB.setChecked(true);
				chinaRB.setChecked(false);
				otherRB.setChecked(false);
				if(!TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage())) {
					selectedDataBase = Locale.JAPANESE.getLanguage();
					/* 显示dialog */
					showChangeDataBaseDialog();
				}
			}
		};
		japanRL.setOnClickListener(onJapanClickListener);
		japanRB.setOnClickListener(onJapanClickListener);
		
		View.OnClickListener onChinaClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chinaRB.setChecked(true);
				japanRB.setChecked(false);
				otherRB.setChecked(false);
				if(!TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
					selectedDataBase = Locale.SIMPLIFIED_CHINESE.getLanguage();
					/* 显示dialog */
					showChangeDataBaseDialog();
				}
			}
		};
		chinaRL.setOnClickListener(onChinaClickListener);
		chinaRB.setOnClickListener(onChinaClickListener);
		
		// The other option stands for English, "en". If the stored value is none of "ja", "zh" or
		// "en", the other button starts checked, yet tapping it still opens the dialog to switch
		// to "en".
		View.OnClickListener onOtherClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otherRB.setChecked(true);
				japanRB.setChecked(false);
				chinaRB.setChecked(false);
				if(!TextUtils.equals(settingInfo.getDataBase(), Locale.ENGLISH.getLanguage())) {
					selectedDataBase = Locale.ENGLISH.getLanguage();
					/* 显示dialog */
					showChangeDataBaseDialog();
				}
			}
		};
		otherRL.setOnClickListener(onOtherClickListener);
		otherRB.setOnClickListener(onOtherClickListener);
	}
	
	/**
	 * 显示语种转换对话框
	 */
	private void showChangeDataBaseDialog() {
		// The dialog field is cleared on every way of closing it, so a new dialog is built for the
		// next pick. While one is still referenced, further picks only update selectedDataBase.
		if(dialog == null) {
			dialog = DialogUtil.createConfirmDialog(
					DataBaseActivity.this, 
					null, 
					getString(R.string.change_database), 
					getString(R.string.yes), 
					getString(R.string.no), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(DataBaseActivity.this.dialog != null) {
								DataBaseActivity.this.dialog.dismiss();
								DataBaseActivity.this.dialog = null;
							}
							// A new single-thread executor runs the task off the main thread; the
							// task is given the application and the chosen language code before it
							// starts.
							ExecutorService exec = Executors.newSingleThreadExecutor();
							ClearNativeDataTask task = new ClearNativeDataTask();
							task.setApplication(application);
							task.setSelectedDataBase(selectedDataBase);
							task.executeOnExecutor(exec, new Void[0]);
						}
					}, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogMethod, int which) {
							// Declining puts the radio buttons back to the stored choice, since
							// the click listener has already checked the one that was picked.
							reset();
							if(DataBaseActivity.this.dialog != null) {
								DataBaseActivity.this.dialog.dismiss();
								DataBaseActivity.this.dialog = null;
							}
						}
					}, 
					-1
			);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					boolean handled = false;
					// Back closes the dialog the way declining does, and returning true stops the
					// key from reaching the activity, whose onBackPressed would leave the screen.
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						reset();
						if(DataBaseActivity.this.dialog != null) {
							DataBaseActivity.this.dialog.dismiss();
							DataBaseActivity.this.dialog = null;
						}
						handled = true;
					}
					return handled;
				}
			});
			// Outside touches are ignored, so the dialog closes only through its buttons or back,
			// and each of those clears the dialog field.
			dialog.setCanceledOnTouchOutside(false);
		    dialog.show();
		}
	}
	
	/**
	 * 设置Radio按钮状态
	 */
	public void reset() {
		/* 判断语言是否是日语并且是否匹配上 */
		if(TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage())) {
			// Unlike setViews, each branch also unchecks the other two buttons, undoing the checks
			// the click listener made.
			japanRB.setChecked(true);
			chinaRB.setChecked(false);
			otherRB.setChecked(false);
		/* 判断是否是中文并且是否匹配上 */
		}else if(TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
			chinaRB.setChecked(true);
			japanRB.setChecked(false);
			otherRB.setChecked(false);
		/* 选择其他语言 */
		}else {
			otherRB.setChecked(true);
			chinaRB.setChecked(false);
			japanRB.setChecked(false);
		}	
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
		// Only finishes, showing whatever screen lies beneath.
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
	
	/**
	 * Unlike the other bottom-bar actions, this one does not finish, so this screen stays beneath
	 * the push list.
	 */
	@Override
	public void onClickPushBtn() {
		Intent intent = new Intent();
		intent.setClass(this, PushListActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
}
