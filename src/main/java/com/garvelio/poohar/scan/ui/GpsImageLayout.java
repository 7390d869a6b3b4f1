/*
 * Layout that shows a guide image, reports taps on the image apart from taps on the surrounding
 * container, and repositions the image for portrait or landscape. The inner views are inflated
 * into this layout in onFinishInflate. gpsImageClickListener must be assigned before any tap,
 * because both click handlers call it.
 */
package com.garvelio.poohar.scan.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.util.DisplayUtil;

public class GpsImageLayout extends RelativeLayout{

	public GpsImageClickListener gpsImageClickListener;
	
	private Context context;
	private AppApplication application;
	private RelativeLayout gpsImageRL;
	private ImageView gpsImage;
	
	public interface GpsImageClickListener {
		void onClickGpsImageInside();
		void onClickGpsImageOutside();
	}
	
	public GpsImageLayout(Context context) {
		super(context);
	}
	
	public GpsImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GpsImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		context = getContext();
		// Kept for the deviceType check in showGpsImage.
		application = (AppApplication)context.getApplicationContext();
	
		initViews();
		setonClickListener();
	}
	
	private void setonClickListener() {
		// The image consumes its own taps, so the container's listener only receives taps outside
		// the image.
		gpsImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gpsImageClickListener.onClickGpsImageInside();
			}
		});
		
		gpsImageRL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gpsImageClickListener.onClickGpsImageOutside();
			}
		});
	}
	
	private void initViews() {
		// Inflating with this layout as root attaches the contents as children, so the returned
		// view is this layout itself.
		View view = LayoutInflater.from(context).inflate(R.layout.gps_image_layout, this);
		gpsImageRL = (RelativeLayout) view.findViewById(R.id.gps_rl);
		gpsImage = (ImageView) view.findViewById(R.id.gps_image);
	}
	
	/**
	 * 根据屏幕的不同方向改变引导图片的位置
	 * @param orientation 屏幕不同的方向，主要有横屏和竖屏
	 */
	public void showGpsImage(int orientation) {
		// Layout params are replaced only when deviceType equals 1; other device types and other
		// orientations keep the image's current layout.
		if (application.deviceType == 1) {
			switch (orientation) {
			
			// 竖屏
			case Configuration.ORIENTATION_PORTRAIT:
				// Portrait uses a 246 by 285 dp box, centered horizontally, 48 dp below the top.
				RelativeLayout.LayoutParams imagePortraitLP = new RelativeLayout.LayoutParams(
						DisplayUtil.dip2px(context, 246), DisplayUtil.dip2px(context, 285));
				imagePortraitLP.setMargins(0, DisplayUtil.dip2px(context, 48), 0, 0);
	            imagePortraitLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
	            gpsImage.setLayoutParams(imagePortraitLP);
				break;
				
			// 横屏
			case Configuration.ORIENTATION_LANDSCAPE:
				// Landscape uses a smaller 185 by 214 dp box pinned to the right, 45 dp from the
				// top and 54 dp from the right edge.
				RelativeLayout.LayoutParams imageLandscapeLP = new RelativeLayout.LayoutParams(
						DisplayUtil.dip2px(context, 185), DisplayUtil.dip2px(context, 214));
				imageLandscapeLP.setMargins(0, DisplayUtil.dip2px(context, 45), 
						DisplayUtil.dip2px(context, 54), 0);
				imageLandscapeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				gpsImage.setLayoutParams(imageLandscapeLP);
				break;
				
			default:
				break;
			}
		}
		
	}
	
}
