/*
 * Lets the user set screen brightness with a seek bar whose progress is offset by the device's
 * minimum brightness. onCreateView reads that minimum and builds the SettingInfo before sizing the
 * bar. onResume copies the stored brightness onto the bar. The listener writes changes made while
 * dragging both to SettingInfo and to the host activity through DeviceUtil.
 */
package com.garvelio.poohar.setting.pad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.util.DeviceUtil;

public class BrightnessFragment extends Fragment {

	private AppApplication application;
	
	private Context context;
	
	private SeekBar seekBar;
	
	/**
	 * Offset between stored brightness and bar progress. It is read once in initParams and must be
	 * set before initViews sizes the bar.
	 */
	private int minimumScreenBrightness;
	
	private SettingInfo settingInfo;
	
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public BrightnessFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.brightness_fragment,
				container, false);
	
		// initParams must come first, because initViews needs minimumScreenBrightness for the bar
		// maximum and the listener needs settingInfo.
		initParams();
		initViews(rootView);
		initEventListners();
		
		return rootView;
	}
	
	/**
	 * 发送屏幕名称
	 */
	@Override
	public void onStart() {
		super.onStart();
		application.sendSceenName(getResources().getString(R.string.brightness_setting_activity_tab));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Re-reads the stored value on every resume, so a value saved elsewhere while the fragment
		// was paused shows up on the bar.
		setViews();
	}
	
	/**
	 * 初始化参数
	 */
	private void initParams() {
		
		application = (AppApplication) getActivity().getApplication();
		
		context = getActivity().getApplicationContext();
		
		minimumScreenBrightness = DeviceUtil.getMinimumScreenBrightnessSetting(context);
		
		settingInfo = new SettingInfo(context);
		
	}

	/**
	 * 初始化视图
	 * @param rootView
	 */
	private void initViews(View rootView) {
		
		seekBar = (SeekBar) rootView.findViewById(R.id.sb_brightness);
		// The range is 0 to (255 - minimum). For example, a minimum of 10 gives a max of 245, so
		// progress 0 maps to brightness 10 and progress 245 maps to 255.
		seekBar.setMax(255 - minimumScreenBrightness);
	}
	
	/**
	 * 给视图赋值
	 */
	private void setViews() {
		
		int brightness = settingInfo.getBrightness();
		
		// For example, a stored value of 128 with a minimum of 10 sets progress to 118.
		seekBar.setProgress(brightness - minimumScreenBrightness);
	}

	/**
	 * 视图添加监听事件
	 */
	private void initEventListners() {
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// True only between the start and stop of a touch drag, so setProgress calls from
			// setViews or updateProgressBar do not write back.
			private boolean isChangeProgress;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				isChangeProgress = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				isChangeProgress = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				if (isChangeProgress) {
					
					int brightness = seekBar.getProgress();
					
					// Adds the offset back: progress 118 with a minimum of 10 saves 128.
					settingInfo.updateBrightness(minimumScreenBrightness + brightness);
					
					Activity activity = getActivity();
					
					// The listener can fire after the fragment has left its activity, when
					// getActivity returns null.
					if (activity != null) {
						
						DeviceUtil.updateBrightness(activity, minimumScreenBrightness + brightness);
					}
				}
			}
		});
	}
	
	/**
	 * 更新SeekBar
	 * @param brightness
	 */
	public void updateProgressBar(int brightness) {
		
		// Requires onCreateView to have run, since seekBar is null before then.
		seekBar.setProgress(brightness - minimumScreenBrightness);
	}
}
