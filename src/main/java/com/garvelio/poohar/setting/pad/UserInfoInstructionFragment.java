/*
 * Shows an introductory screen whose one text view, when tapped, calls setToInstruction(false) on
 * an AppInfo and then asks the host PadSettingActivity to show the user info screen. It also sends
 * its own screen name to the application each time it starts.
 */
package com.garvelio.poohar.setting.pad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.AppInfo;

public class UserInfoInstructionFragment extends Fragment {

	private PadSettingActivity activity;
	private TextView toUserInfo;
	private AppInfo appInfo;
	private AppApplication application;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_info_instruction_fragment, container, false);
		// initParams must run before initEventListners, because the click handler uses activity
		// and appInfo.
		initParams();
		initViews(rootView);
		initEventListners();
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		application.sendSceenName(getResources().getString(
				R.string.start_input_info_activity_tab));
	}
	
	private void initViews(View rootView){
		toUserInfo = (TextView)rootView.findViewById(R.id.tv_user_info);
	}
	
	private void initParams(){
        // The cast needs the host to be a PadSettingActivity; any other host throws
        // ClassCastException here.
        activity = (PadSettingActivity) getActivity();
        application = (AppApplication)activity.getApplication();
        appInfo = new AppInfo(activity);
	}
	
	private void initEventListners(){
		toUserInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setToInstruction(false) runs before showUserInfo, so the flag is already updated
				// when the host switches screens.
				appInfo.setToInstruction(false);
				activity.showUserInfo();
			}
		});
	}
}
