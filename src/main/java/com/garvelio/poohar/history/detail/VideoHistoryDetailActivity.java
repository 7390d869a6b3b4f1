/*
 * Plays one history item's video in a HistoryVideoView and shows its name, link and share
 * controls, with a bottom bar that leads to the other screens. onCreate reads the AroInfo from the
 * intent, finds the views, registers a connectivity receiver, configures the video view and wires
 * the listeners. onStart, and the receiver on each connectivity change, then call customVV.load()
 * when a cached file exists or the network is up, and show a no-network dialog otherwise. An
 * OrientationEventListener, enabled in onResume and disabled in onPause, requests landscape or
 * full-sensor orientation, and onConfigurationChanged switches between the full-screen and
 * portrait layouts. The dialog field is shared by onStart, the receiver and the dialog's own
 * handlers, so at most one no-network dialog is shown at a time.
 */
package com.garvelio.poohar.history.detail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.history.ui.HistoryVideoView;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.setting.mobile.MobileSettingActivity;
import com.garvelio.poohar.setting.pad.PadSettingActivity;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.DialogUtil;
import com.garvelio.poohar.util.FileUtil;
import com.garvelio.poohar.util.NetworkUtil;
import com.garvelio.poohar.util.ShareUtil;
import com.garvelio.poohar.util.StatiaUtil;
import com.garvelio.poohar.util.TextUtil;

import java.util.Locale;

/**
 * Implements the BottomBar callbacks; setViews assigns this activity as the bar's listener, so the
 * onClick*Btn methods at the end run from the bar's buttons.
 */
public class VideoHistoryDetailActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener {
    private AppApplication application;
    private Context context;
    
	private RelativeLayout backRL;
	private HistoryVideoView customVV;
	private TextView mediaNameTV;
	private RelativeLayout contentLayout;
	private TextView contentNameTV;
	private TextView contentLinkTitleTV;
	private TextView contentLinkTV;
	private RelativeLayout shareLayout;
	private ImageButton fullScreenShareIB;
	private BottomBar bottomBar;

	/**
	 * Set only by enterFullScreen and exitFullScreen, and read by onBackPressed to decide whether
	 * back leaves full screen or closes the screen.
	 */
	private boolean isFullScreen;
	private SettingInfo settingInfo;
	private BroadcastReceiver receiver;
	
	private AroInfo aroInfo;
	/**
	 * Comes from the IS_FROMSCANINFO extra, default false; when true, onClickHistoryBtn starts
	 * HistoryFragmentActivity before finishing.
	 */
	private boolean isFromScanInfo;
	/**
	 * Set when a share is started and reset in onResume, so extra taps before the user comes back
	 * cannot start a second share; both share buttons use this one flag.
	 */
	private boolean isShare;
    /**
     * Non-null only while a no-network dialog is open; every path that dismisses it also sets it
     * to null, which lets showNoNetworkDialog create a new one.
     */
    private Dialog dialog;

    private OrientationEventListener orientationListener;
    /**
     * The orientation class the listener last acted on, starting as true; setRequestedOrientation
     * is called only when a reading moves into the other class, not on every sensor event.
     */
    private boolean isPortrait;
    private int portraitDegree;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_history_detail);
		
	    initParams();
		initViews();
        initReceiver();
		setViews();
		setEventListeners();
		
		// onConfigurationChanged reports only later changes, so a screen that starts in landscape
		// gets its full-screen layout here.
		if (!DeviceUtil.isPortrait(this)) {
		    enterFullScreen();
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        
        // The cached file is checked only when the database setting equals the language code of
        // Locale.SIMPLIFIED_CHINESE; in that case an existing file loads with no network. In every
        // other case loading needs a connection. setViews uses the same test to pick the URL, so
        // the two must stay in step.
        if (TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            String filePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);

            if (FileUtil.isExists(filePath)) {
                customVV.load();
            } else {
                if (NetworkUtil.isConnected(context)) {
                    // Any dialog left from an earlier offline state is closed before loading, so
                    // it does not stay over the video.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;                      
                    }
                    customVV.load();        
                } else {
                    showNoNetworkDialog();
                }                
            }
        } else {
            if (NetworkUtil.isConnected(context)) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                customVV.load();
            } else {
                showNoNetworkDialog();
            }
        }
        application.sendSceenName(getResources().getString(R.string.screen_name_aro_history_detail));
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The history button is lit on each resume because this screen belongs to the history tab.
		bottomBar.setHistoryBtnLight();
		// Returning from the share target resumes this activity, which makes sharing possible
		// again.
		isShare=false;
		
		if (customVV != null ) {
		    customVV.onResume();
		}
		
		if (orientationListener != null) {
		    orientationListener.enable();
		}
	}

	@Override
	protected void onPause() {
	    super.onPause();
		if (customVV != null ) {
		    customVV.onPause();
		}
		
		// Disabled while paused so sensor readings cannot change the requested orientation when
		// the screen is not in front.
		if (orientationListener != null) {
	        orientationListener.disable();
	    }
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (customVV != null ) {
		    customVV.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (customVV != null) {
		    customVV.clear();
		}
		
		// The receiver is registered in onCreate, so it is unregistered here at the matching end
		// of the lifecycle.
		deinitReceiver();
	}

	private void initParams() {
	    isPortrait = true; 
	    application = (AppApplication) getApplication();
	    settingInfo = new SettingInfo(this);
	    context = getApplicationContext();
	    // Captured once, as the sensor degree of holding the device upright, whichever way it is
	    // held at start.
	    portraitDegree = DeviceUtil.getPortraitDegree(this);
	    
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry extras with an "aro_info" parcelable; every later method
		// uses aroInfo without a null check.
		aroInfo = bundle.getParcelable("aro_info");
        isFromScanInfo = bundle.getBoolean("IS_FROMSCANINFO", false);
	}

	private void initViews() {
		backRL = (RelativeLayout) findViewById(R.id.rl_back);
		customVV = (HistoryVideoView) findViewById(R.id.thum_video_view);
		mediaNameTV = (TextView) findViewById(R.id.tv_media_name);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		contentNameTV = (TextView) findViewById(R.id.tv_content_name);
		contentLinkTitleTV = (TextView) findViewById(R.id.tv_content_link_title);
		contentLinkTV = (TextView) findViewById(R.id.tv_content_link);
		shareLayout = (RelativeLayout)findViewById(R.id.share_layout);
		fullScreenShareIB = (ImageButton)findViewById(R.id.full_screen_share_button);
		bottomBar = (BottomBar) findViewById(R.id.bottom_bar);  
	}

	public void setViews() {

        bottomBar.onBottonBarClickListener = this;

        mediaNameTV.setText(aroInfo.aroName+"　");
        contentNameTV.setText(aroInfo.aroName);
        // With no link address only the title label is hidden; contentLinkTV keeps whatever text
        // the layout gives it.
        if (TextUtils.isEmpty(aroInfo.linkAddress))
            contentLinkTitleTV.setVisibility(View.INVISIBLE);
        else{
            String linkAddressText = TextUtil.encode(aroInfo.linkAddress);
            contentLinkTV.setText(linkAddressText);
        }

		customVV.setActivity(this);
		// setTablet receives true for any deviceType other than 1, the same test onClickSettingBtn
		// uses to pick PadSettingActivity.
		customVV.setTablet(application.deviceType != 1);		

      
       // The local path from AppFileUtil.getAroPath is used only if the file exists; otherwise the
       // video streams from aroURL.
       if (TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            String filePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
            if (FileUtil.isExists(filePath)) {
                customVV.setVideoUrl(filePath);
            } else {
                customVV.setVideoUrl(aroInfo.aroURL);
            }
        } else {
            customVV.setVideoUrl(aroInfo.aroURL);
        }
        
        customVV.setDuration(aroInfo.duration);

        
        //full screen
        customVV.setFullScreenShareIB(fullScreenShareIB);
        
        // share
        if (TextUtils.equals(aroInfo.isShare, "1") && TextUtils.equals(aroInfo.isPublic, "1"))
        {
            shareLayout.setVisibility(View.VISIBLE);
            customVV.setShareable(true);
        }
        else
        {
            shareLayout.setVisibility(View.GONE);
            customVV.setShareable(false);
        }
        customVV.setVisibility(View.VISIBLE);
    }

	
	
    /**
     * Portrait covers 0–54, 125–219 and 315 and above; landscape covers 60–119 and 225–309.
     * Readings in the gaps (55–59, 120–124, 220–224, 310–314) match neither, so the listener keeps
     * its current state there. For example, 57 after 50 stays portrait, and 57 after 100 stays
     * landscape.
     */
    private boolean isPortrait(int degree)
    {
        return (degree >= 0 && degree < 55)
                || (degree >= 125 && degree < 220)
                || (degree >= 315);
    }
    private boolean isLandscape(int degree)
    {
        return (degree >= 225 && degree < 310)
                || (degree >= 60 && degree < 120);
    }
	
	private void setEventListeners() {
	    // The listener is created here but only enabled in onResume, which runs after onCreate has
	    // called this method.
	    orientationListener = new OrientationEventListener(this)
	    {
	        @Override
	        public void onOrientationChanged(int orientation) 
	        {
	            if(orientation == ORIENTATION_UNKNOWN) 
	            {
	                return;
	            }
	            // Angles are measured from the upright degree captured at start, so a device whose
	            // natural orientation is landscape is still judged correctly. For example, a
	            // sensor value of 100 with portraitDegree 0 gives 100, which is landscape. A value
	            // of 350 gives 350, which is portrait.
	            int degree = Math.abs(orientation - portraitDegree);
	            if (isPortrait(degree))
	            {
	                if (!isPortrait)
	                {
	                    isPortrait = true;
	                    // Going back to portrait requests FULL_SENSOR, which frees the screen to
	                    // follow the sensor in any direction. Landscape requests SENSOR_LANDSCAPE,
	                    // which keeps the screen in one of the two landscape directions until the
	                    // device is turned upright again.
	                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);  
	                }
	            }
	            else if (isLandscape(degree))
	            {
	                if (isPortrait)
	                {
	                    isPortrait = false;
	                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  
	                }
	            }
	        }
	    };

		backRL.setOnClickListener(new View.OnClickListener() {       
            @Override
            public void onClick(View v) {

						// Closes with no transition animation.
						finish();
						overridePendingTransition(0, 0);
            }
        });

		contentLinkTV.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View view) {
                // Links that StatiaUtil.isActiBook recognises go to that app when it is installed
                // and to the Google Play page otherwise. Every other link is opened with the
                // address from StatiaUtil.getLinkAddress.
                if (StatiaUtil.isActiBook(aroInfo.linkAddress)){
                    if(StatiaUtil.isActiBookInstalled(context)){
                        StatiaUtil.openActiBook(context, aroInfo.linkAddress);
                    }else{
                        StatiaUtil.openGooglePlay(context);
                    }
                }else{
                    StatiaUtil.openLinkAddress(VideoHistoryDetailActivity.this, aroInfo,
                            StatiaUtil.getLinkAddress(aroInfo), contentLinkTV);
                }
            }
        });
		
		if (customVV != null) {
            // The button only requests an orientation. The layout switch follows in
            // onConfigurationChanged, which relies on rotation reaching that method rather than
            // recreating the activity.
            customVV.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customVV.isFullScreen()) {
                         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            });
		}
        // Does the same work as the full-screen share button below, and both check and set
        // isShare.
        View.OnClickListener onClickShareListener = new View.OnClickListener() {
       
	        @Override
		    public void onClick(View view) {
		        if (!isShare)
		        {
    		        isShare = true;
    		        application.sendSceenName(getResources().getString(R.string.screen_name_share));
        
    		        String shareMessage = getShareMessage();
    		        ShareUtil.shareText(VideoHistoryDetailActivity.this, shareMessage );
    		
		        }
		    }
		};
		shareLayout.setOnClickListener(onClickShareListener);	
		fullScreenShareIB.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!isShare) 
                {
                    isShare=true;
                    
                    application.sendSceenName(getResources().getString(R.string.screen_name_share));

                    String shareMessage = getShareMessage();
                    ShareUtil.shareText(VideoHistoryDetailActivity.this, shareMessage );
                }            
            }
        });
	}
	
    private String getShareMessage() {
        String shareMessage = "";
        if (!TextUtils.isEmpty(aroInfo.snsMessage)) 
        {
            shareMessage = shareMessage + aroInfo.snsMessage+"\r\n";
        } else {
            shareMessage = shareMessage+"　"+"\r\n";
        }

        if (!TextUtils.isEmpty(aroInfo.aroURL)) {
            shareMessage = shareMessage + aroInfo.aroURL;
        }
        return shareMessage;
    }

	/**
	 * In landscape the bottom bar, the details and the inline share row are hidden, and only the
	 * overlay share button can appear, under the same share rule as setViews.
	 */
	private void showLandscapeLayout() {
		bottomBar.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		shareLayout.setVisibility(View.GONE);

		if (TextUtils.equals(aroInfo.isShare, "1") && TextUtils.equals(aroInfo.isPublic, "1")) 
        {
		        fullScreenShareIB.setVisibility(View.VISIBLE);
        } 
        else 
        {
        	    fullScreenShareIB.setVisibility(View.GONE);       
        }
    }

    /**
     * Reverses showLandscapeLayout: the overlay share button is always hidden and the inline share
     * row follows the share rule.
     */
    private void showPortraitLayout() {
        bottomBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        fullScreenShareIB.setVisibility(View.GONE);
        if (TextUtils.equals(aroInfo.isShare, "1") && TextUtils.equals(aroInfo.isPublic, "1")) 
        {
        	    shareLayout.setVisibility(View.VISIBLE);
        }
        else{
        	    shareLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onBackPressed() {
        // In full screen, back only requests portrait; the configuration change then calls
        // exitFullScreen, so a second back closes the screen.
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            finish();
        }
    }

    private void enterFullScreen() {
        isFullScreen = true;
        customVV.enterFullScreen();
        showLandscapeLayout();
        // The screen name is sent again each time full screen is entered, including from onCreate.
        application.sendSceenName(getResources().getString(R.string.screen_name_aro_history_detail));
    }
    
    private void exitFullScreen() {
        isFullScreen = false;
        customVV.exitFullScreen();
        showPortraitLayout();
    }
    
    public void showNoNetworkDialog() {
        // While a dialog is open, further calls do nothing. Its OK button and back key both retry:
        // they load when connected, or else open a fresh dialog, so the dialog keeps returning
        // until a connection exists.
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(this,
                    getString(R.string.NO_NETWORK_CONNECTION_TITLE),
                    getString(R.string.NO_NETWORK_CONNECTION_DESC),
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (VideoHistoryDetailActivity.this.dialog != null) {
                                VideoHistoryDetailActivity.this.dialog.dismiss();
                                VideoHistoryDetailActivity.this.dialog = null;
                            }

                            if (NetworkUtil.isConnected(context)) {
                                customVV.load();  
                            } else {
                                showNoNetworkDialog();
                            }
                        }
                    }, Color.WHITE);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog,
                        int keyCode, KeyEvent event) {
                    // Back is consumed by returning true and handled as a retry, so it cannot
                    // simply close the dialog while offline.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (VideoHistoryDetailActivity.this.dialog != null) {
                            VideoHistoryDetailActivity.this.dialog.dismiss();
                            VideoHistoryDetailActivity.this.dialog = null;
                        }


                        if (NetworkUtil.isConnected(context)) {
                            customVV.load();  
                        } else {
                            showNoNetworkDialog();
                        }
                        return true;
                    }
                    return false;
                }
            });

            dialog.show();
        }
    }
    
    private void initReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Repeats the onStart decision on every connectivity change. Here context is the
                // receiver's parameter, which shadows the field.
                if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {

                    if (TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {

                        String filePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);

                        if (FileUtil.isExists(filePath)) {
                            customVV.load();
                        } else {
                            if (NetworkUtil.isConnected(context)) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                customVV.load();        
                            } else {
                                showNoNetworkDialog();
                            }                
                        }

                    } else {

                        if (NetworkUtil.isConnected(context)) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            customVV.load();
                        } else {
                            showNoNetworkDialog();
                        }

                    }
                    }
            }
        };
 
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered from onCreate until onDestroy, so connectivity changes are also handled while
        // the activity is stopped.
        registerReceiver(receiver, filter);
    }
 
    private void deinitReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);     
        // Refreshes the stored language on every configuration change, which covers locale changes
        // as well as rotations.
        settingInfo.updateLanguage();
        
        // Any orientation other than landscape, including undefined, leaves full screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
    }    
    @Override
    public void onClickHistoryBtn()
    {
        // Otherwise finishing alone returns to whatever started this activity.
        if (isFromScanInfo)
        {
            Intent intent=new Intent();
            intent.setClass(this, HistoryFragmentActivity.class);
            startActivity(intent);
        }
		
		finish();
		overridePendingTransition(0, 0);
	}

	
	@Override
	public void onClickScanBtn() {
		//scan
	    setResult(101);
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClickNewsBtn() {
		//news
		Intent intent=new Intent();
		intent.setClass(this, NewsActivity.class);
		startActivity(intent);		
        setResult(101);
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClickSettingBtn() {
		//setting
	    Intent intent=new Intent();
		// Any deviceType other than 1 opens the pad settings screen, matching the setTablet test
		// in setViews.
		if (application.deviceType!=1)
		{   
			intent.setClass(this, PadSettingActivity.class);
		} 
		else 
		{
			intent.setClass(this, MobileSettingActivity.class);
		}
		startActivity(intent);
		
        setResult(101);
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClickPushBtn() {
		//push
	    Intent intent = new Intent();
	    // Push does not finish this activity, so it stays on the back stack under the push list.
	    intent.setClass(this, PushListActivity.class);
	    startActivity(intent);	
	    overridePendingTransition(0, 0);
	}
}
