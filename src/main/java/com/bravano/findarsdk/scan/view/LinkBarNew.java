/*
 * Expandable link bar for the scan screen. A button toggles a content strip between closed and
 * open with show and hide animations, and tapping the content opens the current AroInfo link
 * through the hosting FARScanActivity. setAroInfo fills the strip text with the link message, or
 * with the address when there is no message; passing null hides the whole bar. setActivity and a
 * non-null AroInfo must be set before the content can be tapped. The isAnimating flag, set by the
 * animation listeners, blocks toggles while an animation runs, and twinkStart and twinkStop drive
 * a frame animation on the button.
 */
package com.bravano.findarsdk.scan.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.findarsdk.R;
import com.bravano.findarsdk.entity.AroInfo;
import com.bravano.findarsdk.scan.FARScanActivity;

public class LinkBarNew extends RelativeLayout {

	public static final int LINKBAR_STATE_CLOSE = 0;
	public static final int LINKBAR_STATE_OPEN = 1;

	/**
	 * Holds LINKBAR_STATE_CLOSE or LINKBAR_STATE_OPEN and flips as soon as an animation is
	 * started, not when it ends.
	 */
	public int state = LINKBAR_STATE_CLOSE;

	public LinkBarNew(Context context) {
		super(context);
		init();
	}

	public LinkBarNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LinkBarNew(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Inflating with attachToRoot set to true makes root this view, so the lookups below
		// search the inflated children.
		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.far_view_linkbar, this, true);

		linkButton = (ImageView) root.findViewById(R.id.link_button);
		linkHint = (TextView) root.findViewById(R.id.link_hint);
		linkContentBg = root.findViewById(R.id.link_content_bg);
		linkContentText = (TextView) root.findViewById(R.id.link_content_text);

		linkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLinkButtonClicked();
			}
		});

		linkContentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLinkContentClicked();
			}
		});
	}

	/**
	 * 开始链接按钮闪烁动画
	 */
	public void twinkStart() {

		linkButton.clearAnimation();
		// Each start loads a fresh AnimationDrawable that replaces the button image;
		// clearAnimation first drops any view animation on the button.
		animationDrawable = (AnimationDrawable) getResources().getDrawable(
				R.drawable.far_link_btn_anim);
		linkButton.setImageDrawable(animationDrawable);
		animationDrawable.start();
	}

	/**
	 * 停止链接按钮闪烁动画
	 */
	public void twinkStop() {
		// Only a running animation is stopped and released; a stopped one keeps its reference.
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable = null;
		}
	}

	/**
	 * 点击链接条按钮
	 */
	public void onLinkButtonClicked() {

		// Taps are ignored while the show or hide animation plays, which keeps state in step with
		// what is on screen.
		if (isAnimating)
			return;

		if (state == LINKBAR_STATE_CLOSE) {

			showContent();
			state = LINKBAR_STATE_OPEN;

		} else {

			hideContent();
			state = LINKBAR_STATE_CLOSE;

		}
	}

	public void onLinkContentClicked() {

		// An openLinkMode of "0" passes true to onFARLinkBar. Any other value, null included,
		// first shows the web-link dialog and then passes false.
		if (TextUtils.equals("0", aroInfo.openLinkMode)) {

			activity.onFARLinkBar(aroInfo.linkAddress, aroInfo.snsMessage, true);

		} else {
			activity.scanDialogSession.showWebLinkNotExitAroDialog(
					aroInfo.linkAddress, aroInfo.snsMessage);

			activity.onFARLinkBar(aroInfo.linkAddress, aroInfo.snsMessage,
					false);

		}

	}

	private void showToastHint() {
		linkHint.setVisibility(View.VISIBLE);
		// The hint stays visible for 2000 ms after the content has finished appearing.
		linkHint.postDelayed(new Runnable() {
			@Override
			public void run() {
				linkHint.setVisibility(View.GONE);
			}
		}, 2000);
	}

	private void showContent() {

		// The views are made visible before animating so that the show animation can be seen.
		linkContentBg.setVisibility(View.VISIBLE);
		linkContentText.setVisibility(View.VISIBLE);

		Animation mAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.far_link_content_show);

		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				showToastHint();

				isAnimating = false;
			}
		});

		linkContentBg.startAnimation(mAnimation);
		linkContentText.startAnimation(mAnimation);
	}

	private void hideContent() {
		Animation mAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.far_link_content_hide);

		linkContentBg.startAnimation(mAnimation);
		linkContentText.startAnimation(mAnimation);

		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The views stay visible through the hide animation and are removed only when it
				// ends.
				linkContentText.setVisibility(View.GONE);
				linkContentBg.setVisibility(View.GONE);

				isAnimating = false;
			}
		});
	}

	public void setAroInfo(AroInfo aroInfo) {

		this.aroInfo = aroInfo;

		if (aroInfo != null) {

			// For example, an empty linkMessage with a linkAddress set shows the address as the
			// link text.
			if (!TextUtils.isEmpty(aroInfo.linkMessage)) {

				linkContentText.setText(aroInfo.linkMessage);
			} else {

				linkContentText.setText(aroInfo.linkAddress);
			}
		} else {

			linkContentText.setText(getContext().getString(
					R.string.link_bar_default_content));

			// Null info hides the whole bar, not just the content strip.
			setVisibility(View.GONE);
		}
	}

	private FARScanActivity activity;

	public void setActivity(FARScanActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns to the closed state without animating: setAroInfo(null) hides the bar, and the
	 * content strip is hidden directly.
	 */
	public void clearState() {
		state = LINKBAR_STATE_CLOSE;
		setAroInfo(null);
		linkContentText.setVisibility(View.GONE);
		linkContentBg.setVisibility(View.GONE);
	}

	private AnimationDrawable animationDrawable;

	ImageView linkButton;
	TextView linkHint;
	boolean isAnimating;

	// state 1
	View linkContentBg;
	TextView linkContentText;

	private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;

	private AroInfo aroInfo;
}
