/*
 * Watches the device's physical rotation and sorts it into one of four screen orientations,
 * measured from the device's own portrait position. When the reading moves into a different band,
 * it rotates the info, shutter, close and switch-camera buttons and repositions the switch-camera
 * button. The current band is kept in orientation and the target angle in toDegrees, so repeated
 * readings inside the same band do nothing. The four buttons and the OnOrientationChangedListener
 * must all be set before the listener is enabled, because every band change uses them without null
 * checks.
 */
package com.garvelio.poohar.scan;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.DisplayUtil;

/**
 * @desc orientation listener
 */
public class ScanOrientationEventListener extends OrientationEventListener {

	private OnOrientationChangedListener onOrientationChangedListener;
	
	/**
	 * Starts at -1, which matches none of the four orientations, so the first valid reading always
	 * triggers a button update and a callback.
	 */
	public int orientation = -1;
	
	/**
	 * to rotate degree
	 */
	public float toDegrees;
	
	private ImageButton infoButton;
	
	private ImageButton switchCameraBtn;
	
	/**
	 * Shutter Button
	 */
	private ImageButton shutterBtn;
	
	/**
	 * close content button
	 */
	private ImageButton closeContentButton;
	
	/**
	 * One animator per button is kept so that a rotation still running can be cancelled before a
	 * new one starts on the same button.
	 */
	private ViewPropertyAnimator infoViewPropertyAnimator;
	
	private ViewPropertyAnimator shutterViewPropertyAnimator;
	
	private ViewPropertyAnimator switchViewPropertyAnimator;
	
	private ViewPropertyAnimator closeViewPropertyAnimator;
	
	private Context context;
	
	/**
	 * Picks the landscape margins of the switch-camera button: 20dp from the side edge unless the
	 * value is 1, in which case 10dp.
	 */
	private int deviceType;
	
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	
	public ScanOrientationEventListener(Context context) {
		super(context);
		this.context = context;
		
	}
	public ScanOrientationEventListener(Context context, int rate) {
		super(context, rate);
		this.context = context;
	}
	
	public void setInfoButton(ImageButton infoButton) {
		this.infoButton = infoButton;
	}
	
	public void setSwitchCameraBtn(ImageButton switchCameraBtn) {
		this.switchCameraBtn = switchCameraBtn;
	}
	
	public void setShutterBtn(ImageButton shutterBtn) {
		this.shutterBtn = shutterBtn;
	}
	
	public void setCloseContentButton(ImageButton closeContentButton) {
		this.closeContentButton = closeContentButton;
	}
	
	public void setOnOrientationChangedListener(
			OnOrientationChangedListener onOrientationChangedListener) {
		this.onOrientationChangedListener = onOrientationChangedListener;
	}
	
	@Override
	public void onOrientationChanged(int systemDegree) {
		// Readings taken while the device lies flat are ignored, so the last orientation stays in
		// place.
		if(systemDegree == OrientationEventListener.ORIENTATION_UNKNOWN)
			return;
		
		// degree relative to the device's portrait position
		int portraitDegree = DeviceUtil.getPortraitDegree(context);
		// Shifts the sensor angle so that 0 means the device's own portrait position, and adds 360
		// to keep the result non-negative. For example, sensor 10 with portraitDegree 90 gives
		// (10-90+360)%360 = 280, which lands in the landscape band.
		int degree = (systemDegree - portraitDegree + 360) % 360;
		// Bands are 315 to 45 for portrait, 45 to 135 for reverse landscape and 135 to 225 for
		// reverse portrait, and the remaining 225 to 315 is landscape.
		if(degree >= 0 && degree < 45 || degree >= 315){
			if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != orientation){
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				
				//portrait
				showViews();
				
				onOrientationChangedListener.OnOrientationChanged(orientation);
			}
		}else if(degree >= 135 && degree < 225){
			if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT != orientation){
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				
				//reverse portrait
				showViews();
				
				onOrientationChangedListener.OnOrientationChanged(orientation);
			}
		}else if(degree >= 45 && degree < 135){
			if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE != orientation){
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				
				//reverse landscape
				showViews();
				
				onOrientationChangedListener.OnOrientationChanged(orientation);
				
			}
		}else if(orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			// This final branch covers the 225 to 315 band, and its change check is folded into
			// the else-if condition.
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			
				//landscape
				showViews();
			
				onOrientationChangedListener.OnOrientationChanged(orientation);
		}
    }
	
	/**
	 * rotates the buttons to the current orientation
	 */
	private void showViews() {
		// update language
		SettingInfo settingInfo = new SettingInfo(context);
		settingInfo.updateLanguage();
		// A fresh 40dp params object is built on every call because addRule accumulates. Reusing
		// one would keep rules from earlier orientations, such as TOP and BOTTOM or LEFT and
		// RIGHT, together.
		RelativeLayout.LayoutParams switchCameraLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 40),DisplayUtil.dip2px(context, 40));
		
		switch (orientation) {
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:// from landscape to portrait
			this.switchBtnPortrait(switchCameraLayoutParams);
			toDegrees = 0;
			break;
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:// from portrait to landscape
			this.switchBtnLandscape(switchCameraLayoutParams);
			toDegrees = 90;
			break;
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:// from portrait to landscape reverse
			this.switchBtnReverseLandscape(switchCameraLayoutParams);
			toDegrees = -90;
			break;
		// Reverse portrait keeps the portrait placement of the switch-camera button and only turns
		// the icons 180 degrees.
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:// from landscape to portrait reverse
			this.switchBtnPortrait(switchCameraLayoutParams);
			toDegrees = 180;
			break;
		default:
			this.switchBtnPortrait(switchCameraLayoutParams);
			toDegrees = 0;
			break;	
		}
		
		// Each button turns to toDegrees over 500ms. Cancelling first stops a rotation started by
		// a quick earlier change from competing with the new target.
		if (null != infoViewPropertyAnimator)
			infoViewPropertyAnimator.cancel();
		infoViewPropertyAnimator = infoButton.animate();
		infoViewPropertyAnimator.setDuration(500);
		infoViewPropertyAnimator.rotation(toDegrees);
		
		if (null != shutterViewPropertyAnimator)
			shutterViewPropertyAnimator.cancel();
		
		shutterViewPropertyAnimator = shutterBtn.animate();
		shutterViewPropertyAnimator.setDuration(500);
		shutterViewPropertyAnimator.rotation(toDegrees);
		
		if (null != closeViewPropertyAnimator)
			closeViewPropertyAnimator.cancel();
		
		closeViewPropertyAnimator = closeContentButton.animate();
		closeViewPropertyAnimator.setDuration(500);
		closeViewPropertyAnimator.rotation(toDegrees);

		if (null != switchViewPropertyAnimator)
			switchViewPropertyAnimator.cancel();
		
		switchViewPropertyAnimator = switchCameraBtn.animate();
		switchViewPropertyAnimator.setDuration(500);
		switchViewPropertyAnimator.rotation(toDegrees);
	}
	
	private void switchBtnPortrait(RelativeLayout.LayoutParams layoutParams) {
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.setMargins(0, DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 12), 0);
		switchCameraBtn.setLayoutParams(layoutParams);
	}
	
	private void switchBtnLandscape(RelativeLayout.LayoutParams layoutParams) {
		
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (deviceType != 1)
		   layoutParams.setMargins(0, 0, DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 92));
		else
			layoutParams.setMargins(0, 0, DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 92));
		switchCameraBtn.setLayoutParams(layoutParams);
	}
	
	/**
	 * Mirrors the landscape placement, anchored bottom-left instead of bottom-right, with the same
	 * 92dp bottom margin.
	 */
	private void switchBtnReverseLandscape(RelativeLayout.LayoutParams layoutParams) {
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		if (deviceType != 1)
		  layoutParams.setMargins(DisplayUtil.dip2px(context, 20), 0, 0, DisplayUtil.dip2px(context, 92));
		else
			layoutParams.setMargins(DisplayUtil.dip2px(context, 10), 0, 0, DisplayUtil.dip2px(context, 92));
		
		switchCameraBtn.setLayoutParams(layoutParams);
	}
	
	public interface OnOrientationChangedListener{
		public void OnOrientationChanged(int orientation);
	}
	
}
