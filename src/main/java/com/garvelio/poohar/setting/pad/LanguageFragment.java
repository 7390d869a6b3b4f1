/*
 * Lets the user choose the app language among Japanese, simplified Chinese, traditional Chinese
 * and English with radio buttons. onCreate builds the SettingInfo, and setViews checks the button
 * for the stored language. A tap on another option records a language code plus a country code and
 * opens a confirm dialog. Confirming saves both codes through SettingInfo and calls
 * application.restart, while declining or pressing back calls reset to show the stored language
 * again. The dialog field is non-null only while a dialog is open and blocks a second one.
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
import com.garvelio.poohar.util.DialogUtil;

import java.util.Locale;

/**
 * 语言设置-Pad
 */
public class LanguageFragment extends Fragment {

	private AppApplication application;
	
	private RelativeLayout japaneseRL;
	
	private RadioButton japaneseRB;
	
	private RelativeLayout simplifiedChineseRL;
	
	private RadioButton simplifiedChineseRB;
	
	private RelativeLayout traditionalChineseRL;
	
	private RadioButton traditionalChineseRB;
	
	private RelativeLayout englishRL;
	
	private RadioButton englishRB;
	
	private SettingInfo settingInfo;
	
	/**
	 * Set by a listener just before the dialog opens, and read only when the dialog is confirmed.
	 */
	private String selectedLanguage;
	
	/**
	 * Empty for Japanese and English. Both Chinese options share language "zh", so the country
	 * ("CN" or "TW") is what tells them apart.
	 */
	private String selectedLanguageCountry = "";
	
	/**
	 * Non-null only while the confirm dialog is showing. Every close path sets it back to null.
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
	public LanguageFragment() {
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before onCreateView and onStart, which use application and settingInfo.
		application = (AppApplication) getActivity().getApplication();
		
		settingInfo = new SettingInfo(application);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.language_fragment,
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
		application.sendSceenName(getResources().getString(R.string.language_setting_activity_tab));
	}

	/**
	 * 初始化视图
	 * @param rootView
	 */
	private void initViews(View rootView) {
		
		japaneseRL = (RelativeLayout) rootView.findViewById(R.id.rl_japanese);
		
		japaneseRB = (RadioButton) rootView.findViewById(R.id.rb_japanese);
		
		simplifiedChineseRL = (RelativeLayout) rootView.findViewById(R.id.rl_simplified_chinese);
		
		simplifiedChineseRB = (RadioButton) rootView.findViewById(R.id.rb_simplified_chinese);
		
		traditionalChineseRL = (RelativeLayout) rootView.findViewById(R.id.rl_traditional_chinese);
		
		traditionalChineseRB = (RadioButton) rootView.findViewById(R.id.rb_traditional_chinese);
		
		englishRL = (RelativeLayout) rootView.findViewById(R.id.rl_english);
		
		englishRB = (RadioButton) rootView.findViewById(R.id.rb_english);
	}
	
	/**
	 * 给视图赋值
	 */
	private void setViews() {
		
		// Checked in this order. Anything that is not "ja" and neither Chinese form falls through
		// to English.
		if (TextUtils.equals(settingInfo.getLanguage(), Locale.JAPANESE.getLanguage())) {
			
			japaneseRB.setChecked(true);
			
		} else if (settingInfo.isSimplifiedChinese()) {
			
			simplifiedChineseRB.setChecked(true);
			
		} else if (settingInfo.isTraditionalChinese()) {
			
			traditionalChineseRB.setChecked(true);
			
		} else {
			
			englishRB.setChecked(true);
		}
	}

	/**
	 * 给视图添加监听事件
	 */
	private void initEventListners() {
		
		View.OnClickListener onJapaneseClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checks this option and clears the other three by hand, so exactly one button
				// shows as checked whether the row or the button was tapped.
				japaneseRB.setChecked(true);
				
				simplifiedChineseRB.setChecked(false);
				
				englishRB.setChecked(false);
				
				traditionalChineseRB.setChecked(false);
				
				// No dialog opens when the stored language is already Japanese; only the buttons
				// change.
				if (!TextUtils.equals(settingInfo.getLanguage(), Locale.JAPANESE.getLanguage())) {
					
					selectedLanguage = Locale.JAPANESE.getLanguage();
					
					// Clears any country left from an earlier Chinese pick, so Japanese is saved
					// as "ja" with country "".
					selectedLanguageCountry = "";
					
					showChangeLanguageDialog();
					
				}
			}
		};
		
		japaneseRL.setOnClickListener(onJapaneseClickListener);
		
		japaneseRB.setOnClickListener(onJapaneseClickListener);
		
		View.OnClickListener onSimplifiedChineseClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				simplifiedChineseRB.setChecked(true);
				
				japaneseRB.setChecked(false);
				
				englishRB.setChecked(false);
				
				traditionalChineseRB.setChecked(false);
				
				// Uses isSimplifiedChinese rather than comparing language codes, since "zh" alone
				// would also match traditional Chinese.
				if (!settingInfo.isSimplifiedChinese()) {
					
					selectedLanguage = Locale.SIMPLIFIED_CHINESE.getLanguage();
					
					// Records "zh" with country "CN".
					selectedLanguageCountry = Locale.SIMPLIFIED_CHINESE.getCountry();
					
					showChangeLanguageDialog();
				}
			}
		};
		
		simplifiedChineseRL.setOnClickListener(onSimplifiedChineseClickListener);
		
		simplifiedChineseRB.setOnClickListener(onSimplifiedChineseClickListener);
		
		View.OnClickListener onTraditionalChineseClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				traditionalChineseRB.setChecked(true);
				
				simplifiedChineseRB.setChecked(false);
				
				japaneseRB.setChecked(false);
				
				englishRB.setChecked(false);
				
				if (!settingInfo.isTraditionalChinese()) {
					
					selectedLanguage = Locale.TRADITIONAL_CHINESE.getLanguage();
					
					// Records "zh" with country "TW".
					selectedLanguageCountry = Locale.TRADITIONAL_CHINESE.getCountry();
					
					showChangeLanguageDialog();
				}
			}
		};
		
		traditionalChineseRL.setOnClickListener(onTraditionalChineseClickListener);
		
		traditionalChineseRB.setOnClickListener(onTraditionalChineseClickListener);
		
		View.OnClickListener onEnglishClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				englishRB.setChecked(true);
				
				simplifiedChineseRB.setChecked(false);
				
				japaneseRB.setChecked(false);
				
				traditionalChineseRB.setChecked(false);
				
				// Compares against "en", while setViews shows English for any unmatched value. So
				// a stored value outside the four options still opens the dialog here.
				if (!TextUtils.equals(settingInfo.getLanguage(), Locale.ENGLISH.getLanguage())) {
					
					selectedLanguage = Locale.ENGLISH.getLanguage();
					
					selectedLanguageCountry = "";
					
					showChangeLanguageDialog();
				}
			}
		};
		
		englishRL.setOnClickListener(onEnglishClickListener);
		
		englishRB.setOnClickListener(onEnglishClickListener);
	}

	/**
	 * 显示对话框
	 */
	private void showChangeLanguageDialog() {
		
		// If a dialog is already open, nothing new is shown.
		if (dialog == null) {
			
			dialog = DialogUtil.createConfirmDialog(getActivity(), null, 
					getString(R.string.change_language), getString(R.string.yes), 
					getString(R.string.no), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Refers to the field, since the dialog parameter shadows it. The
							// dialog is dismissed and cleared before anything is saved.
							if (LanguageFragment.this.dialog != null) {
							
								LanguageFragment.this.dialog.dismiss();
								
								LanguageFragment.this.dialog = null;
							}
							
							// Language and country are saved as a pair before application.restart
							// is called. The buttons stay on the new choice.
							settingInfo.saveLanguage(selectedLanguage);
							
							settingInfo.saveLanguageCountry(selectedLanguageCountry);
							
							application.restart();
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Leaves the stored language unchanged and puts the buttons back to
							// match it.
							reset();
							
							if (LanguageFragment.this.dialog != null) {
							
								LanguageFragment.this.dialog.dismiss();
								
								LanguageFragment.this.dialog = null;
							}
						}
					}, Color.WHITE);
			
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					
					boolean isHandle = false;
					
					// Back resets, closes the dialog and returns true to consume the key. Other
					// keys return false.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						
						reset();
						
						if (LanguageFragment.this.dialog != null) {
						
							LanguageFragment.this.dialog.dismiss();
							
							LanguageFragment.this.dialog = null;
						}
						
						isHandle = true;
					}
					
					return isHandle;
				}
			});
			
			// Outside touches are disabled so the dialog closes only through yes, no or back, each
			// of which clears the field. Closing any other way would leave the field non-null and
			// stop later dialogs from showing.
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.show();
		}
	}
	
	/**
	 * 重置
	 */
	
	public void reset() {
		
		// Uses the same order as setViews, but sets all four buttons explicitly, since a listener
		// may have checked a different one.
		if (TextUtils.equals(settingInfo.getLanguage(), Locale.JAPANESE.getLanguage())) {
			
			japaneseRB.setChecked(true);
			
			simplifiedChineseRB.setChecked(false);
			
			englishRB.setChecked(false);
			
			traditionalChineseRB.setChecked(false);
				
		} else if (settingInfo.isSimplifiedChinese()) {
			
			simplifiedChineseRB.setChecked(true);
			
			japaneseRB.setChecked(false);
			
			englishRB.setChecked(false);
			
			traditionalChineseRB.setChecked(false);
			
		} else if (settingInfo.isTraditionalChinese()) {
			
			simplifiedChineseRB.setChecked(false);
			
			japaneseRB.setChecked(false);
			
			englishRB.setChecked(false);
			
			traditionalChineseRB.setChecked(true);
		} else {
			
			englishRB.setChecked(true);
			
			simplifiedChineseRB.setChecked(false);
			
			japaneseRB.setChecked(false);
			
			traditionalChineseRB.setChecked(false);
		} 
	}
}
