/*
 * Lets the user pick the database (Japanese, simplified Chinese or other) with radio buttons keyed
 * by Locale language codes. onCreate builds the SettingInfo, and setViews checks the button for
 * the stored code. Tapping a different option stores its code in selectedDataBase and opens a
 * confirm dialog. Confirming runs ClearNativeDataTask with that code, while declining or pressing
 * back calls reset to check the stored option again. The dialog field stays non-null while a
 * dialog is open, so only one is shown at a time.
 */
package com.garvelio.poohar.setting.pad;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.setting.task.ClearNativeDataTask;
import com.garvelio.poohar.util.DialogUtil;

import java.util.Locale;

public class DataBaseFragment extends Fragment {

	private AppApplication application; 
	
	private RelativeLayout japanRL;
	
	private RadioButton japanRB;
	
	private RelativeLayout chinaRL;
	
	private RadioButton chinaRB;
	
	private RelativeLayout otherRL;
	
	private RadioButton otherRB;
	
	/**
	 * 保存设置信息
	 */
	private SettingInfo settingInfo;
	
	/**
	 * 选择的数据库
	 */
	private String selectedDataBase;
	
	/**
	 * 对话框
	 */
	private Dialog dialog;
	
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public DataBaseFragment() {
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before onCreateView and onStart, which both use application and settingInfo.
		application = (AppApplication) getActivity().getApplication();
		
		settingInfo = new SettingInfo(application);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.database_fragment,
				container, false);
	
		initViews(rootView);
		setViews();
		initEventListners();
		
		return rootView;
	}

	/**
	 * 发送屏幕名称
	 */
	@Override
	public void onStart() {
		super.onStart();
		application.sendSceenName(getResources().getString(R.string.db_setting_activity_tab));
	}

	/**
	 * 初始化视图
	 * @param rootView
	 */
	private void initViews(View rootView) {
		
		japanRL = (RelativeLayout) rootView.findViewById(R.id.rl_japan);
		
		japanRB = (RadioButton) rootView.findViewById(R.id.rb_japan);
		
		chinaRL = (RelativeLayout) rootView.findViewById(R.id.rl_china);
		
		chinaRB = (RadioButton) rootView.findViewById(R.id.rb_china);
		
		otherRL = (RelativeLayout) rootView.findViewById(R.id.rl_other);
		
		otherRB = (RadioButton) rootView.findViewById(R.id.rb_other);
	}
	
	/**
	 * 给视图设置值
	 */
	private void setViews() {
		
		// Compares language codes, "ja" for Japanese and "zh" for simplified Chinese. Any other
		// stored value, including null, checks the other button.
		if (TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage())) {
			
			japanRB.setChecked(true);
			
		} else if (TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
			
			chinaRB.setChecked(true);
			
		} else {
			
			otherRB.setChecked(true);
		}
	}

	/**
	 * 给视图添加事件监听
	 */
	private void initEventListners() {
		
		View.OnClickListener onJapaneseClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checks this option and clears the other two by hand, so exactly one button shows
				// as checked whether the row or the button itself was tapped.
				japanRB.setChecked(true);
				chinaRB.setChecked(false);
				otherRB.setChecked(false);
					
				// A tap on the option already stored only updates the buttons and opens no dialog.
				if (!TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage())) {
					
					selectedDataBase = Locale.JAPANESE.getLanguage();
					
					showChangeDataBaseDialog();
				}
			}
		};
		
		// Row and button share one listener, so tapping anywhere on the row acts the same.
		japanRL.setOnClickListener(onJapaneseClickListener);
		
		japanRB.setOnClickListener(onJapaneseClickListener);
		
		View.OnClickListener onChinaClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				chinaRB.setChecked(true);
				japanRB.setChecked(false);
				otherRB.setChecked(false);
				
				if (!TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
					
					selectedDataBase = Locale.SIMPLIFIED_CHINESE.getLanguage();
					
					showChangeDataBaseDialog();
				}
			}
		};
		
		chinaRL.setOnClickListener(onChinaClickListener);
		
		chinaRB.setOnClickListener(onChinaClickListener);
		
		View.OnClickListener onEnglishClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				otherRB.setChecked(true);
				japanRB.setChecked(false);
				chinaRB.setChecked(false);
				
				// Compares against "en", while setViews shows this option for any value other than
				// "ja" or "zh". So a stored value such as null still opens the dialog here.
				if (!TextUtils.equals(settingInfo.getDataBase(), Locale.ENGLISH.getLanguage())) {
					
					selectedDataBase = Locale.ENGLISH.getLanguage();
					
					showChangeDataBaseDialog();
				}
			}
		};
		
		otherRL.setOnClickListener(onEnglishClickListener);
		
		otherRB.setOnClickListener(onEnglishClickListener);
	}
	
	/**
	 * 显示改变数据库
	 */
	private void showChangeDataBaseDialog() {
		
		// Non-null only while a dialog is open, so a second call shows nothing. Each close path
		// below sets the field back to null so a later choice can open a new dialog.
		if (dialog == null) {
			
			dialog = DialogUtil.createConfirmDialog(getActivity(), null, 
					getString(R.string.change_database), getString(R.string.yes),
					getString(R.string.no), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Refers to the field, since the dialog parameter shadows it inside
							// this listener.
							if (DataBaseFragment.this.dialog != null) {
							
								DataBaseFragment.this.dialog.dismiss();
								
								DataBaseFragment.this.dialog = null;
							}
							
							// The buttons are left on the new choice rather than reset. The task
							// receives the code recorded when the dialog was opened.
							ClearNativeDataTask task = new ClearNativeDataTask();
							
							task.setApplication(application);
							
							task.setSelectedDataBase(selectedDataBase);
							
							task.execute();
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Restores the buttons from the stored value, undoing the tap that
							// opened the dialog.
							reset();
							
							if (DataBaseFragment.this.dialog != null) {
							
								DataBaseFragment.this.dialog.dismiss();
								
								DataBaseFragment.this.dialog = null;
							}
						}
					}, Color.WHITE);
			
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					
					boolean isHandle = false;
					
					// Back is consumed after resetting and closing, which keeps the field in step.
					// Other keys return false and go on to the dialog.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						
						reset();
						
						if (DataBaseFragment.this.dialog != null) {
						
							DataBaseFragment.this.dialog.dismiss();
							
							DataBaseFragment.this.dialog = null;
						}
						
						isHandle = true;
					}
					
					return isHandle;
				}
			});
			
			// A dismissal from an outside touch would bypass these listeners and leave the field
			// non-null, so later dialogs would not show. Disabling it keeps yes, no and back as
			// the only ways out.
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.show();
		}
	}
	
	/**
	 * 重置数据
	 */
	public void reset() {
		
		// Uses the same ja, zh, else order as setViews, but also clears the other two buttons,
		// since a listener may have checked a different one.
		if (TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage())) {
			
			japanRB.setChecked(true);
			chinaRB.setChecked(false);
			otherRB.setChecked(false);
				
		} else if (TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
			
			chinaRB.setChecked(true);
			japanRB.setChecked(false);
			otherRB.setChecked(false);
			
		} else {
			
			otherRB.setChecked(true);
			japanRB.setChecked(false);
			chinaRB.setChecked(false);
		}
	}
}
