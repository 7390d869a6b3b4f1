/*
 * Image button that opens, closes or triggers the linked LinkBar on a completed tap, and tracks
 * whether a press started while the bar was still and enabled. setLinkBar must be called before
 * the first touch, because every event reads the bar's flags.
 */
package com.garvelio.poohar.scan.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.garvelio.poohar.R;

/**
 * UA控制条按钮控制器：<br>
 * 1.记录按钮的状态（工作还是不工作）<br>
 * 2. 接收按钮事件，作出对应的响应
 */
public class ControlBtn extends ImageButton {
	
	private boolean downTouch;
	private LinkBar linkBar;
	
	public ControlBtn(Context context) {
		super(context);
		this.downTouch = false;
	}

	public ControlBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.downTouch = false;
	}

	public ControlBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.downTouch = false;

	}
	
	public void setLinkBar(LinkBar linkBar) {
		this.linkBar = linkBar;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super runs first, so the button's pressed and drawable state update even when the event
		// is then swallowed below.
		super.onTouchEvent(event);
		
		// 当 LinkBar 在动的时候不响应，当按钮不可点击时也不响应（但消费事件）
		if (linkBar.isBarAnimating || !linkBar.isControlBtnEnable) {
			return true;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downTouch = true;
			if(linkBar.isBarClosed()){
				setBackgroundResource(R.drawable.btn_link_pushed2x);
			}
			return true;
			
		case MotionEvent.ACTION_UP:
			// Only an UP that follows an accepted DOWN acts; a press that began while the bar was
			// animating or disabled does nothing.
			if (downTouch) { 
				downTouch = false;
				
				// 如果拿不到链接消息的话，就跳转到nolink
				if (TextUtils.isEmpty(linkBar.getLinkMessage())) {
					linkBar.onClicked();
					// 点击按钮进行nolink的跳转后，LinkBar会进行闪烁操作
					flick();
				} else {
					// 点击之后是根据当前的 LinkBar 的状态来进行对应的动作的，而不是根据按钮事件。按钮事件只改变闭合与否
					if (linkBar.isBarClosed()) {
						linkBar.openBar();
					} else {
						linkBar.closeBar();
					}
				}
				
				// Keeps click listeners and accessibility informed; the override below always
				// reports the click as handled.
				performClick();
				
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	/**
	 * 按钮闪烁，用logo做效果
	 */
	public void flick() {
		// The cast relies on btn_link_flick inflating to an AnimationDrawable, and start runs it
		// on the new background.
		this.setBackgroundResource(R.drawable.btn_link_flick);
		AnimationDrawable ad = (AnimationDrawable) ControlBtn.this.getBackground();
		ad.start();
	}
	
	/**
	 * 按钮去除闪烁，变回默认状态
	 */
	public void noflick() {
		// Replacing the background drops the animation drawable, which ends the flicker.
		this.setBackgroundResource(R.drawable.btn_link2x);
	}
}
