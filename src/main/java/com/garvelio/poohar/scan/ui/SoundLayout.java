/*
 * Hosts sound playback inside a RelativeLayout. show inflates the sound layout into this view,
 * looks up its children, reads the screen size and registers this view as the Controller's
 * callbacks. It then asks its own Callbacks to show it for an orientation and starts the
 * Controller on the url. showView rotates and resizes the whole layout for one of four
 * orientations and swaps the full-screen button style. Controller events toggle the large play
 * button and pass errors and full-screen requests on to the Callbacks. context is only set in
 * onFinishInflate, and callbacks must be set before show runs.
 */
package com.garvelio.poohar.scan.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvelio.poohar.R;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.DisplayUtil;

public class SoundLayout extends RelativeLayout implements Controller.Callbacks {
	private Context context;
	private ImageView soundIV;
	public ProgressBar progressBar;
	private ImageButton largePlayBtn;
	private Controller controller;
	private boolean isFullScreen;
	private int screenHeight;
	private int screenWidth;
	
	private Callbacks callbacks;
	
	public interface Callbacks {
		public void showSoundView(int orientation);
		public void changeInfoBtnDegree();
		public void onError();
	}

	public SoundLayout(Context context) {
		super(context);
	}
	
	public SoundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SoundLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		context = getContext();
	}

	/**
	 * Needs initViews to have run, since both largePlayBtn and controller are dereferenced here.
	 */
	private void setListeners() {
		largePlayBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The large button acts as a toggle: it hides itself while playing and shows
				// itself while paused.
				if(controller.isPlaying == false) {
					largePlayBtn.setVisibility(View.GONE);
					controller.play();
				} else {
					largePlayBtn.setVisibility(View.VISIBLE);
					controller.pause();
				}
			}
		});
		controller.setCallbacks(this);
	}
	
	private void initViews(View layout) {
		soundIV = (ImageView)layout.findViewById(R.id.sound_image);
		largePlayBtn = (ImageButton)layout.findViewById(R.id.large_play_btn);
		controller = (Controller)layout.findViewById(R.id.sound_controller);
		progressBar = (ProgressBar)layout.findViewById(R.id.sound_progress_bar);
	}
	
	private void initParams() {
		Point size = DeviceUtil.getScreenSize(context);
		// Taking min and max makes the values independent of the current orientation, e.g.
		// 1920x1080 and 1080x1920 both give width 1080 and height 1920.
		screenWidth = Math.min(size.x, size.y);
		screenHeight = Math.max(size.x, size.y);
	}

	public void showPortraitView() {
		isFullScreen = false;
		setRotation(0);
		// Height is three fifths of the short side plus 50dp, e.g. 1080 / 5 * 3 = 648 px; the
		// integer division runs first, so 1084 also gives 648.
		LayoutParams params = new LayoutParams(screenWidth, screenWidth / 5 * 3 + DisplayUtil.dip2px(context, 50));
		// The top margin is a sixth of the short side plus 5dp, e.g. 180 px for 1080.
		params.setMargins(DisplayUtil.dip2px(context, 7.5f), screenWidth / 6 + DisplayUtil.dip2px(context, 5), 
				DisplayUtil.dip2px(context, 7.5f), 0);
		params.addRule(CENTER_IN_PARENT);
		setLayoutParams(params);
	}
	
	public void showReversePortraitView() {
		isFullScreen = false;
		// Uses the same geometry as portrait, turned upside down.
		setRotation(180);
		LayoutParams params = new LayoutParams(screenWidth, screenWidth / 5 * 3 + DisplayUtil.dip2px(context, 50));
		params.setMargins(DisplayUtil.dip2px(context, 7.5f), screenWidth / 6 + DisplayUtil.dip2px(context, 5), 
				DisplayUtil.dip2px(context, 7.5f), 0);
		params.addRule(CENTER_IN_PARENT);
		setLayoutParams(params);
	}
	
	public void showLandscapeView() {
		isFullScreen = true;
		setRotation(90);
		// Sized long side by short side, then rotated 90 degrees about its centre.
		LayoutParams params = new LayoutParams(screenHeight, screenWidth);
		// The left margin is short side minus long side, e.g. 1080 - 1920 = -840 px.
		params.setMargins(- screenHeight + screenWidth, 0, 0, 0);
		params.addRule(CENTER_IN_PARENT);
		setLayoutParams(params);
	}
	
	public void showReverseLandscapeView() {
		isFullScreen = true;
		setRotation(270);
		LayoutParams params = new LayoutParams(screenHeight, screenWidth);
		params.setMargins(- screenHeight + screenWidth, 0, 0, 0);
		params.addRule(CENTER_IN_PARENT);
		setLayoutParams(params);
	}
	
	/**
	 * UNSPECIFIED is handled as portrait; any other value leaves rotation and size unchanged, but
	 * the button style below still follows the previous isFullScreen.
	 */
	public void showView(int orientation) {
		switch (orientation) {
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
			showPortraitView();
			break;
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			showLandscapeView();
			break;
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
			showReversePortraitView();
			break;
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
			showReverseLandscapeView();
			break;
		}
		if(controller.fullScreenBtn != null) {
			if(isFullScreen) {
				controller.fullScreenBtn.setBackgroundResource(R.drawable.btn_video_exitfullscreen_style);
			} else {
				controller.fullScreenBtn.setBackgroundResource(R.drawable.btn_video_enterfullscreen_style);
			}
		}
	}
	
	@Override
	public void OnFullScreenBtnClicked() {	
		// Leaving full screen asks for portrait and also calls changeInfoBtnDegree; entering it
		// always asks for plain landscape, never reverse landscape.
		if(isFullScreen) {
			callbacks.showSoundView(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			callbacks.changeInfoBtnDegree();
		} else {
			callbacks.showSoundView(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void OnSmallPlayBtnClicked() {
		largePlayBtn.setVisibility(View.GONE);
	}

	@Override
	public void OnPauseBtnClicked() {
		largePlayBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnError() {
		callbacks.onError();
	}

	public void show(String url, int orientation) {
		// The order matters: the views must exist before the listeners are set, and the layout is
		// shown before playback starts.
		View layout = LayoutInflater.from(context).inflate(R.layout.sound, this);
		initViews(layout);
		initParams();
		setListeners();
		setVisibility(View.VISIBLE);
		// Playback starts immediately, so the large play button begins hidden.
		largePlayBtn.setVisibility(View.GONE);
		callbacks.showSoundView(orientation);
		controller.play(url);
	}
	

	public void showThumnail(Bitmap bimap) {
		soundIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
		soundIV.setImageBitmap(bimap);
	}

	public void showSoundOnlyImage() {
		soundIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
		soundIV.setImageResource(R.drawable.thumbnail_sound_2x);
	}

	public void hide() {
		setVisibility(View.GONE);
		controller.stop();
		// This drops the inflated children, so the next show inflates a fresh copy.
		removeAllViews();
	}

	@Override
	public void onPrepared() {
		controller.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

}
