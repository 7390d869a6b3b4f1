/*
 * Shows a link as a bar that grows out of a small round control button into a rounded strip
 * holding the link text and a link icon, with a separate layout for each of four screen
 * orientations. The caller assigns activity and then calls show. show stores the link data, runs
 * init to decide whether the bar can open and to attach click listeners, then runs showView to
 * place and rotate every child. showView then either opens the bar or leaves only the button
 * visible. openBar and closeBar change the strip and text widths frame by frame, and each posts a
 * runnable for the same 500 ms that clears isBarAnimating, the flag that blocks overlapping
 * animations. A tap on the text or icon calls onClicked, which routes the stored link to a key
 * task, another app, an in-app web page or a dialog.
 */
package com.garvelio.poohar.scan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.WebViewActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.stanlly.ScanGetStanllyKeyTask;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.DisplayUtil;
import com.garvelio.poohar.util.StatiaUtil;
import com.garvelio.poohar.util.TextUtil;

import java.util.concurrent.Executors;

public class LinkBar extends RelativeLayout {
	/**
	 * Internal codes stored in currentType by the four layout methods. They differ from the
	 * ActivityInfo values that showView receives, and the bar animations branch on them to pick
	 * translations.
	 */
	private static final int PORTRAIT = 1;
	private static final int REVERSE_PORTRAIT = 2;
	private static final int LANDSCAPE = 3;
	private static final int REVERSE_LANDSCAPE = 4;
	private Context context;
	private ControlBtn controlBtn;
	private ImageButton webLinkBtn;
	private TextView webLinkTV;
	private View roundRectTV;
	private View roundRectBackgroundTV;
	private Animation rotateWhenOpen;
	private Animation rotateWhenClose;
	/**
	 * Written by the last layout method that ran and read on every animation frame to choose the
	 * translation branch.
	 */
	private int currentType;
	/**
	 * Link data stored by show: init reads linkMessage, and onClicked reads the other four fields
	 * to decide where the link goes.
	 */
	private String linkMessage;
	private String linkAddress;
	private String openLinkMode;
	private String snsMessage;
	private String stanlly;
	/**
	 * Must be assigned before show. The portrait and landscape layouts and openBar read its
	 * application and screen width, and onClicked starts activities and dialogs from it.
	 */
	public ScanActivity activity;
	/**
	 * True only when init found a non-empty linkMessage; openBar does nothing while it is false.
	 */
	private boolean isBarOpenable;
	/**
	 * Public flag toggled by canClick and canNotClick; this class only writes it.
	 */
	public boolean isControlBtnEnable = true;
	/**
	 * Set while an open or close animation runs. The matching runnable or any layout method clears
	 * it, and openBar and closeBar return without effect while it is true, so calls during a 500
	 * ms animation are dropped.
	 */
	public boolean isBarAnimating;
	/**
	 * Marks the bar as closed, either by closeBar or by an empty message. Layout methods reopen
	 * the bar only while this is false, and only openBar and clear set it back to false, so a
	 * closed bar stays closed across orientation changes and later shows.
	 */
	private boolean isBarClosed;

	public boolean isBarClosed() {
		return isBarClosed;
	}

	public String getLinkMessage() {
		return linkMessage;
	}

	/**
	 * Duration in milliseconds shared by both bar animations, both button rotations and the delay
	 * of the runnables that finish each animation, which keeps them all in step.
	 */
	private static int LINK_ANIMATION_TIME = 500;

	public LinkBar(Context context) {
		super(context);
	}

	public LinkBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.context = getContext();
		// Passing this as the root attaches the inflated children to this layout, so the returned
		// view is this layout and initViews searches its children.
		View view = LayoutInflater.from(context).inflate(R.layout.link_bar,
				this);
		initViews(view);
		// Setup happens only here, not in the constructors, so the child fields are filled only
		// once the view has been inflated from XML.
		initAnimations();

	}

	/**
	 * 展示竖向View
	 */
	@SuppressLint("NewApi")
	private void showPortraitView() {
		// Removing both pending runnables and clearing every child's animation stops an open or
		// close midway. isBarAnimating is reset so the openBar call at the end is not refused.
		currentType = PORTRAIT;
		roundRectTV.removeCallbacks(openBarRunnable);
		roundRectTV.removeCallbacks(closeBarRunnable);
		controlBtn.clearAnimation();
		roundRectTV.clearAnimation();
		roundRectBackgroundTV.clearAnimation();
		webLinkTV.clearAnimation();
		webLinkBtn.clearAnimation();
		isBarAnimating = false;
		// 控制按钮
		controlBtn.setVisibility(View.GONE);
		LayoutParams linkBtnLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 40), DisplayUtil.dip2px(context, 40));
		linkBtnLayoutParams.setMargins(DisplayUtil.dip2px(context, 10),
				DisplayUtil.dip2px(context, 15), 0, 0);
		linkBtnLayoutParams.addRule(ALIGN_PARENT_TOP);
		linkBtnLayoutParams.addRule(ALIGN_PARENT_LEFT);
		controlBtn.setRotation(0);
		controlBtn.setLayoutParams(linkBtnLayoutParams);
		// 圆点
		roundRectTV.setVisibility(View.GONE);
		LayoutParams roundRectLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
		roundRectLayoutParams.setMargins(DisplayUtil.dip2px(context, 5),
				DisplayUtil.dip2px(context, 10), 0, 0);
		roundRectLayoutParams.addRule(ALIGN_PARENT_LEFT);
		roundRectLayoutParams.addRule(ALIGN_PARENT_TOP);
		roundRectTV.setRotation(0);
		roundRectTV.setLayoutParams(roundRectLayoutParams);
		// 圆点背景
		roundRectBackgroundTV.setVisibility(View.GONE);
		LayoutParams bgLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
		bgLayoutParams.setMargins(DisplayUtil.dip2px(context, 5),
				DisplayUtil.dip2px(context, 13), 0, 0);
		bgLayoutParams.addRule(ALIGN_PARENT_LEFT);
		bgLayoutParams.addRule(ALIGN_PARENT_TOP);
		roundRectBackgroundTV.setRotation(0);
		roundRectBackgroundTV.setLayoutParams(bgLayoutParams);
		// 链接图标
		webLinkBtn.setVisibility(View.GONE);
		LayoutParams linkLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 25));
		// deviceType selects between two bar lengths, 0.8 of the screen width when it is 1 and 0.6
		// otherwise; openBar uses the same split.
		AppApplication application = (AppApplication) activity.getApplication();
		if (application.deviceType != 1) {
			// Places the icon near the right end of the opened strip. For example, with a 1000 px
			// screen and dip2px(context, 40) returning 120, the left margin is 600 - 120 = 480 px.
			linkLayoutParams.setMargins((int) (DeviceUtil
					.getScreenWidth(activity) * 0.6)
					- DisplayUtil.dip2px(context, 40),
					DisplayUtil.dip2px(context, 22), 0, 0);
			linkLayoutParams.addRule(ALIGN_PARENT_LEFT);
			linkLayoutParams.addRule(ALIGN_PARENT_TOP);
		} else {
			linkLayoutParams.setMargins((int) (DeviceUtil
					.getScreenWidth(activity) * 0.8)
					- DisplayUtil.dip2px(context, 50),
					DisplayUtil.dip2px(context, 22), 0, 0);
			linkLayoutParams.addRule(ALIGN_PARENT_LEFT);
			linkLayoutParams.addRule(ALIGN_PARENT_TOP);
		}

		webLinkBtn.setRotation(0);
		webLinkBtn.setLayoutParams(linkLayoutParams);
		// 链接地址
		webLinkTV.setVisibility(View.GONE);
		// The width starts at 0, so the text takes no space until openBar's animation widens it.
		LayoutParams linkTVLayoutParams = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		linkTVLayoutParams.setMargins(DisplayUtil.dip2px(context, 55),
				DisplayUtil.dip2px(context, 22), 0, 0);
		linkTVLayoutParams.addRule(ALIGN_PARENT_LEFT);
		linkTVLayoutParams.addRule(ALIGN_PARENT_TOP);
		webLinkTV.setRotation(0);
		webLinkTV.setLayoutParams(linkTVLayoutParams);
		// Reopens the bar in the new layout unless it was closed or has no message; otherwise only
		// the control button is shown.
		if (isBarOpenable && !isBarClosed) {
			openBar();
		} else {
			controlBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 展示倒竖向View
	 */
	private void showRevsersePortraitView() {
		// Uses the same steps as the portrait layout, but every child is rotated 180 degrees. The
		// icon sits at a fixed 55 dp with the text at 80 dp, so no screen width is read here.
		currentType = REVERSE_PORTRAIT;
		roundRectTV.removeCallbacks(openBarRunnable);
		roundRectTV.removeCallbacks(closeBarRunnable);
		controlBtn.clearAnimation();
		roundRectTV.clearAnimation();
		roundRectBackgroundTV.clearAnimation();
		webLinkTV.clearAnimation();
		webLinkBtn.clearAnimation();
		isBarAnimating = false;
		// 控制按钮
		controlBtn.setVisibility(View.GONE);
		LayoutParams linkBtnLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 40), DisplayUtil.dip2px(context, 40));
		linkBtnLayoutParams.setMargins(DisplayUtil.dip2px(context, 10),
				DisplayUtil.dip2px(context, 15), 0, 0);
		linkBtnLayoutParams.addRule(ALIGN_PARENT_TOP);
		linkBtnLayoutParams.addRule(ALIGN_PARENT_LEFT);
		controlBtn.setRotation(180);
		controlBtn.setLayoutParams(linkBtnLayoutParams);
		// 圆点
		roundRectTV.setVisibility(View.GONE);
		LayoutParams roundRectLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
		roundRectLayoutParams.setMargins(DisplayUtil.dip2px(context, 5),
				DisplayUtil.dip2px(context, 10), 0, 0);
		roundRectLayoutParams.addRule(ALIGN_PARENT_LEFT);
		roundRectLayoutParams.addRule(ALIGN_PARENT_TOP);
		roundRectTV.setRotation(180);
		roundRectTV.setLayoutParams(roundRectLayoutParams);
		// 圆点背景
		roundRectBackgroundTV.setVisibility(View.GONE);
		LayoutParams bgLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
		bgLayoutParams.setMargins(DisplayUtil.dip2px(context, 5),
				DisplayUtil.dip2px(context, 13), 0, 0);
		bgLayoutParams.addRule(ALIGN_PARENT_LEFT);
		bgLayoutParams.addRule(ALIGN_PARENT_TOP);
		roundRectBackgroundTV.setRotation(180);
		roundRectBackgroundTV.setLayoutParams(bgLayoutParams);
		// 链接图标
		webLinkBtn.setVisibility(View.GONE);
		LayoutParams linkLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 25));
		linkLayoutParams.setMargins(DisplayUtil.dip2px(context, 55),
				DisplayUtil.dip2px(context, 22), 0, 0);
		linkLayoutParams.addRule(ALIGN_PARENT_LEFT);
		linkLayoutParams.addRule(ALIGN_PARENT_TOP);
		webLinkBtn.setRotation(180);
		webLinkBtn.setLayoutParams(linkLayoutParams);
		// 链接地址
		webLinkTV.setVisibility(View.GONE);
		LayoutParams linkTVLayoutParams = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		linkTVLayoutParams.setMargins(DisplayUtil.dip2px(context, 80),
				DisplayUtil.dip2px(context, 22), 0, 0);
		linkTVLayoutParams.addRule(ALIGN_PARENT_LEFT);
		linkTVLayoutParams.addRule(ALIGN_PARENT_TOP);
		webLinkTV.setRotation(180);
		webLinkTV.setLayoutParams(linkTVLayoutParams);
		if (isBarOpenable && !isBarClosed) {
			openBar();
		} else {
			controlBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 展示横向View
	 */
	private void showLandscapeView() {
		// Uses the same reset as the other layouts, but the children are rotated 90 degrees and
		// the button, icon and text are aligned to the right edge.
		currentType = LANDSCAPE;
		roundRectTV.removeCallbacks(openBarRunnable);
		roundRectTV.removeCallbacks(closeBarRunnable);
		controlBtn.clearAnimation();
		roundRectTV.clearAnimation();
		roundRectBackgroundTV.clearAnimation();
		webLinkTV.clearAnimation();
		webLinkBtn.clearAnimation();
		isBarAnimating = false;
		// 控制按钮
		controlBtn.setVisibility(View.GONE);
		controlBtn.setRotation(90);
		LayoutParams linkBtnLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 40), DisplayUtil.dip2px(context, 40));
		linkBtnLayoutParams.setMargins(0, DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 15), 0);
		linkBtnLayoutParams.addRule(ALIGN_PARENT_TOP);
		linkBtnLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		controlBtn.setLayoutParams(linkBtnLayoutParams);
		// 圆点
		roundRectTV.setVisibility(View.GONE);
		LayoutParams roundRectLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
		roundRectLayoutParams.setMargins(DisplayUtil.dip2px(context, 5),
				DisplayUtil.dip2px(context, 5), 0, 0);
		roundRectLayoutParams.addRule(ALIGN_PARENT_LEFT);
		roundRectLayoutParams.addRule(ALIGN_PARENT_TOP);
		roundRectTV.setLayoutParams(roundRectLayoutParams);
		roundRectTV.setRotation(90);
		// 圆点背景
		roundRectBackgroundTV.setVisibility(View.GONE);
		LayoutParams bglayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
		bglayoutParams.setMargins(DisplayUtil.dip2px(context, 5),
				DisplayUtil.dip2px(context, 5), 0, 0);
		bglayoutParams.addRule(ALIGN_PARENT_LEFT);
		bglayoutParams.addRule(ALIGN_PARENT_TOP);
		roundRectBackgroundTV.setLayoutParams(bglayoutParams);
		roundRectBackgroundTV.setRotation(90);
		// 链接图标
		webLinkBtn.setVisibility(View.GONE);
		LayoutParams linkLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 25));
		AppApplication application = (AppApplication) activity.getApplication();
		if (application.deviceType != 1) {
			// Here the screen-width offset goes into the top margin rather than the left, so the
			// icon is placed down the right edge instead of across the top.
			linkLayoutParams.setMargins(0,
					(int) (DeviceUtil.getScreenWidth(activity) * 0.6)
							- DisplayUtil.dip2px(context, 35),
					DisplayUtil.dip2px(context, 22), 0);
		} else {
			linkLayoutParams.setMargins(0,
					(int) (DeviceUtil.getScreenWidth(activity) * 0.8
							- DisplayUtil.dip2px(context, 47)),
					DisplayUtil.dip2px(context, 22), 0);
		}
		linkLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		linkLayoutParams.addRule(ALIGN_PARENT_TOP);
		webLinkBtn.setRotation(90);
		webLinkBtn.setLayoutParams(linkLayoutParams);
		// 链接地址
		webLinkTV.setVisibility(View.GONE);
		LayoutParams linkTVLayoutParams = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		linkTVLayoutParams.setMargins(0, DisplayUtil.dip2px(context, 55),
				DisplayUtil.dip2px(context, 22), 0);
		linkTVLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		linkTVLayoutParams.addRule(ALIGN_PARENT_TOP);
		webLinkTV.setRotation(90);
		webLinkTV.setLayoutParams(linkTVLayoutParams);
		if (isBarOpenable && !isBarClosed) {
			openBar();
		} else {
			controlBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 展示反倒横向View
	 */
	private void showReverseLandscapeView() {
		// Rotates the children by -90 degrees and aligns every child to the top left. The icon and
		// text use fixed top offsets of 60 dp and 90 dp.
		currentType = REVERSE_LANDSCAPE;
		roundRectTV.removeCallbacks(openBarRunnable);
		roundRectTV.removeCallbacks(closeBarRunnable);
		controlBtn.clearAnimation();
		roundRectTV.clearAnimation();
		roundRectBackgroundTV.clearAnimation();
		webLinkTV.clearAnimation();
		webLinkBtn.clearAnimation();
		isBarAnimating = false;
		// 控制按钮
		controlBtn.setVisibility(View.GONE);
		LayoutParams linkBtnLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 40), DisplayUtil.dip2px(context, 40));
		linkBtnLayoutParams.setMargins(DisplayUtil.dip2px(context, 10),
				DisplayUtil.dip2px(context, 15), 0, 0);
		linkBtnLayoutParams.addRule(ALIGN_PARENT_LEFT);
		linkBtnLayoutParams.addRule(ALIGN_PARENT_TOP);
		controlBtn.setRotation(-90);
		controlBtn.setLayoutParams(linkBtnLayoutParams);
		controlBtn.setVisibility(View.VISIBLE);
		
		// 圆点
		roundRectTV.setVisibility(View.GONE);
		LayoutParams roundRectLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
		roundRectLayoutParams.setMargins(DisplayUtil.dip2px(context, 5),
				DisplayUtil.dip2px(context, 5), 0, 0);
		roundRectLayoutParams.addRule(ALIGN_PARENT_LEFT);
		roundRectLayoutParams.addRule(ALIGN_PARENT_TOP);
		roundRectTV.setLayoutParams(roundRectLayoutParams);
		roundRectTV.setRotation(-90);
		// 圆点背景
		roundRectBackgroundTV.setVisibility(View.GONE);
		LayoutParams bglayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
		bglayoutParams.setMargins(DisplayUtil.dip2px(context, 5),
				DisplayUtil.dip2px(context, 5), 0, 0);
		bglayoutParams.addRule(ALIGN_PARENT_LEFT);
		bglayoutParams.addRule(ALIGN_PARENT_TOP);
		roundRectBackgroundTV.setLayoutParams(bglayoutParams);
		roundRectBackgroundTV.setRotation(-90);
		// 链接图标
		webLinkBtn.setVisibility(View.GONE);
		LayoutParams linkLayoutParams = new LayoutParams(
				DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 25));
		linkLayoutParams.setMargins(DisplayUtil.dip2px(context, 17),
				DisplayUtil.dip2px(context, 60), 0, 0);
		linkLayoutParams.addRule(ALIGN_PARENT_LEFT);
		linkLayoutParams.addRule(ALIGN_PARENT_TOP);
		webLinkBtn.setRotation(-90);
		webLinkBtn.setLayoutParams(linkLayoutParams);
		// 链接地址
		webLinkTV.setVisibility(View.GONE);
		LayoutParams linkTVLayoutParams = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		linkTVLayoutParams.setMargins(DisplayUtil.dip2px(context, 17),
				DisplayUtil.dip2px(context, 90), 0, 0);
		linkTVLayoutParams.addRule(ALIGN_PARENT_LEFT);
		linkTVLayoutParams.addRule(ALIGN_PARENT_TOP);
		webLinkTV.setRotation(-90);
		webLinkTV.setLayoutParams(linkTVLayoutParams);
		if (isBarOpenable && !isBarClosed) {
			openBar();
		} else {
			controlBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The casts rely on these ids in link_bar holding a ControlBtn, a TextView and an ImageButton;
	 * the two round-rect pieces are used only as plain Views.
	 */
	private void initViews(View view) {
		roundRectTV = view.findViewById(R.id.tv_round_rect);
		roundRectBackgroundTV = view.findViewById(R.id.round_rect_background);
		controlBtn = (ControlBtn) view.findViewById(R.id.btn_link);
		webLinkTV = (TextView) view.findViewById(R.id.tv_link_content);
		webLinkBtn = (ImageButton) view.findViewById(R.id.btn_link_outside);
	}

	/**
	 * Both rotations keep their resource definitions but take LINK_ANIMATION_TIME as their
	 * duration, so the button turns in step with the bar.
	 */
	private void initAnimations() {
		rotateWhenOpen = AnimationUtils.loadAnimation(context,
				R.anim.rotate_forward);
		rotateWhenOpen.setDuration(LINK_ANIMATION_TIME);
		rotateWhenClose = AnimationUtils
				.loadAnimation(context, R.anim.rotate_back);
		rotateWhenClose.setDuration(LINK_ANIMATION_TIME);
	}

	/**
	 * Routes the stored link by the first matching case. A stanlly link starts a key task that is
	 * handed this bar and the activity. A link that isActiBook accepts goes to openActiBook when
	 * that app is installed, or to openGooglePlay when it is not. Open mode "0" starts
	 * WebViewActivity for result with request code 4, and every other link goes to a dialog from
	 * the activity's scanDialogSession.
	 */
	public void onClicked() {
		if (StatiaUtil.isStanlly(context, stanlly, linkAddress)) {
			// 获取实例秘钥任务
			ScanGetStanllyKeyTask scanGetStanllyKeyTask = new ScanGetStanllyKeyTask(
					context);
			scanGetStanllyKeyTask.activity = activity;
			scanGetStanllyKeyTask.linkBar = this;
			scanGetStanllyKeyTask.linkAddress = linkAddress;
			scanGetStanllyKeyTask.snsMessage = snsMessage;
			scanGetStanllyKeyTask.openLinkMode = openLinkMode;
			// The task runs off the UI thread on its own executor and gets everything it needs
			// through the fields set above.
			scanGetStanllyKeyTask.executeOnExecutor(
					Executors.newSingleThreadExecutor(), new Void[0]);
		} else if (StatiaUtil.isActiBook(linkAddress)) {
			// ActiBook跳转
			if (StatiaUtil.isActiBookInstalled(context)) {
				StatiaUtil.openActiBook(context, linkAddress);
			} else {
				StatiaUtil.openGooglePlay(context);
			}
		} else if (TextUtils.equals("0", openLinkMode)) {
			// 弹出AppWebView
			Intent intent = new Intent();
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("link_address", linkAddress);
			intent.putExtra("SNS_MESSAGE", snsMessage);
			activity.startActivityForResult(intent, 4);
		} else {
			activity.scanDialogSession.showWebLinkNotExitAroDialog(linkAddress,
					snsMessage);
		}
	}

	/**
	 * Must run before the layout methods, because they read isBarOpenable and isBarClosed. With an
	 * empty or null message the bar can never open: it is marked closed and the control button is
	 * set to flick. Otherwise the encoded message is shown, and both the text and the icon call
	 * onClicked.
	 */
	public void init() {
		OnClickListener linkOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClicked();
			}
		};
		// Gives the control button a reference to this bar.
		controlBtn.setLinkBar(this);
		if (TextUtils.isEmpty(linkMessage)) {
			isBarOpenable = false;
			isBarClosed = true;
			controlBtn.flick();
		} else {
			// isBarClosed is left as it was, so a bar closed earlier stays closed until clear
			// runs.
			isBarOpenable = true;
			String text = TextUtil.encode(linkMessage);
			webLinkTV.setText(text);
			webLinkTV.setOnClickListener(linkOnClickListener);
			webLinkBtn.setOnClickListener(linkOnClickListener);
		}
	}

	public void openBar() {
		if (isBarOpenable && !isBarAnimating) {
			isBarClosed = false;
			isBarAnimating = true;
			int animTVWidth;
			int animMaxWidth;
			AppApplication application = (AppApplication) activity
					.getApplication();
			// Sets how much the strip grows. With a 1000 px screen, deviceType not 1 and
			// dip2px(context, 50) returning 150, animMaxWidth is 600 - 150 = 450, so the strip
			// grows from 150 to 600 px, exactly 0.6 of the screen.
			if (application.deviceType != 1) {
				animMaxWidth = (int) (DeviceUtil.getScreenWidth(activity) * 0.6)
						- DisplayUtil.dip2px(context, 50);
			} else {
				animMaxWidth = (int) (DeviceUtil.getScreenWidth(activity) * 0.8)
						- DisplayUtil.dip2px(context, 65);
			}
			final int linkMinWidth = DisplayUtil.dip2px(context, 50);
			// The final text width leaves room beside the text: 0.6 of the screen less 95 dp, or
			// 0.8 less 110 dp when deviceType is 1.
			if (application.deviceType != 1) {
				animTVWidth = (int) (DeviceUtil.getScreenWidth(activity) * 0.6)
						- DisplayUtil.dip2px(context, 95);
			} else {
				animTVWidth = (int) (DeviceUtil.getScreenWidth(activity) * 0.8)
						- DisplayUtil.dip2px(context, 110);
			}
			controlBtn.setVisibility(View.VISIBLE);
			roundRectTV.setVisibility(View.VISIBLE);
			roundRectBackgroundTV.setVisibility(View.VISIBLE);
			webLinkTV.setVisibility(View.VISIBLE);
			// Copied into final locals so the anonymous Animation can capture them.
			final int animMaxWidth2 = animMaxWidth;
			final int animTVWidth2 = animTVWidth;
			// Each frame sets layout widths directly and calls requestLayout, so the views really
			// resize instead of being scaled. Translations are recomputed from currentType on
			// every frame.
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					// 编辑View宽度从小变大
					int width = linkMinWidth
							+ (int) (animMaxWidth2 * interpolatedTime);
					// Translations stay 0 in portrait. The two landscape branches shift the
					// rotated views by amounts derived from their pivotX, and reverse portrait
					// only moves the background by -6 dp on the Y axis.
					float roundRectTranslationX = 0, roundRectTranslationY = 0, roundRectBackgroundTranslationX = 0, roundRectBackgroundTranslationY=0, linkTVTranslationX = 0
							,linkTVTranslationY=0;
					if (currentType == LANDSCAPE) {
						roundRectTranslationX = (DeviceUtil
								.getScreenWidth(activity)
								- DisplayUtil.dip2px(context, 40) - roundRectTV
								.getPivotX());
						roundRectBackgroundTranslationX = roundRectTranslationX
								- DisplayUtil.dip2px(context, 3);
						roundRectTranslationY = roundRectTV.getPivotX()
								- DisplayUtil.dip2px(context, 25);
						roundRectBackgroundTranslationY = roundRectTranslationY;
						linkTVTranslationX = webLinkTV.getPivotX()
								- DisplayUtil.dip2px(context, 12);
						linkTVTranslationY = webLinkTV.getPivotX()
								- DisplayUtil.dip2px(context, 8);
					} else if (currentType == REVERSE_LANDSCAPE) {
						roundRectTranslationX = DisplayUtil.dip2px(context, 25)
								- roundRectTV.getPivotX();
						roundRectTranslationY = roundRectTV.getPivotX()
								- DisplayUtil.dip2px(context, 20);
						roundRectBackgroundTranslationX = roundRectTranslationX
								+ DisplayUtil.dip2px(context, 3);
						roundRectBackgroundTranslationY = roundRectTranslationY;
						linkTVTranslationX = DisplayUtil.dip2px(context, 12)
								- webLinkTV.getPivotX();
						linkTVTranslationY = webLinkTV.getPivotX()
								- DisplayUtil.dip2px(context, 15);
					}else if (currentType == REVERSE_PORTRAIT) {
						roundRectBackgroundTranslationY = DisplayUtil.dip2px(context, -6);
						roundRectTranslationY = DisplayUtil.dip2px(context, 0);
					}
					roundRectTV.setTranslationX(roundRectTranslationX);
					roundRectTV.setTranslationY(roundRectTranslationY);
					roundRectTV.getLayoutParams().width = width;
					roundRectTV.requestLayout();
					roundRectBackgroundTV
							.setTranslationX(roundRectBackgroundTranslationX);
					roundRectBackgroundTV
							.setTranslationY(roundRectBackgroundTranslationY);
					roundRectBackgroundTV.getLayoutParams().width = width;
					roundRectBackgroundTV.requestLayout();
					webLinkTV.setTranslationX(linkTVTranslationX);
					webLinkTV.setTranslationY(linkTVTranslationY);
					// The text width rises linearly from 0 to animTVWidth; at interpolatedTime 0.5
					// it is half the final width.
					webLinkTV.getLayoutParams().width = (int) (animTVWidth2 * interpolatedTime);
					webLinkTV.requestLayout();
				}

				// Returning true tells the framework that this animation changes the view's
				// bounds.
				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			animation.setDuration(LINK_ANIMATION_TIME);
			// Keeps the final frame in effect after the animation ends.
			animation.setFillAfter(true);
			roundRectTV.setVisibility(View.VISIBLE);
			roundRectBackgroundTV.setVisibility(View.VISIBLE);
			controlBtn.setBackgroundResource(R.drawable.btn_link_close_style);
			/* 延迟执行运动后的内容 */
			roundRectTV.postDelayed(openBarRunnable, animation.getDuration());
			roundRectTV.startAnimation(animation);
			roundRectBackgroundTV.startAnimation(animation);
			controlBtn.startAnimation(rotateWhenOpen);
		}
	}

	/**
	 * Finishes an open: it stops the button rotation, shows the link icon only now that the strip
	 * is wide, and lets openBar and closeBar act again.
	 */
	private Runnable openBarRunnable = new Runnable() {

		@Override
		public void run() {
			controlBtn.clearAnimation();
			webLinkBtn.setVisibility(View.VISIBLE);
			isBarAnimating = false;
		}
	};

	/**
	 * Refuses only while an animation runs. The current measured widths are captured first, so the
	 * strip and text shrink from whatever size they have now.
	 */
	public void closeBar() {
		if (!isBarAnimating) {
			isBarAnimating = true;
			isBarClosed = true;
			controlBtn.setVisibility(View.VISIBLE);
			// The icon is hidden at once, while the strip and text shrink over the animation.
			webLinkBtn.setVisibility(View.GONE);
			final int linxMaxWidth = roundRectTV.getMeasuredWidth();
			final int linkMinWidth = DisplayUtil.dip2px(context, 50);
			final int linkTVWidth = webLinkTV.getMeasuredWidth();
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					// The last frame hides the strip pieces and the text instead of setting a
					// width.
					if (interpolatedTime == 1) {
						roundRectTV.setVisibility(View.GONE);
						roundRectBackgroundTV.setVisibility(View.GONE);
						webLinkTV.setVisibility(View.GONE);
					} else {
						// 编辑View宽度从大变小
						int width = linkMinWidth + linxMaxWidth
								- (int) (linxMaxWidth * interpolatedTime);
						// Holds the width at its current size at the start of the shrink. With a
						// 600 px strip and a 150 px minimum, the raw width is 750 at t = 0, stays
						// clamped at 600 until t = 0.25, drops to 450 at t = 0.5 and nears 150 at
						// the end.
						if (width > linxMaxWidth) {
							width = linxMaxWidth;
						}
						float roundRectTranslationX = 0, roundRectTranslationY = 0, roundRectBackgroundTranslationX = 0, roundRectBackgroundTranslationY=0, linkTVTranslationX = 0
								, linkTVTranslationY=0;
						if (currentType == LANDSCAPE) {
							roundRectTranslationX = (DeviceUtil
									.getScreenWidth(activity)
									- DisplayUtil.dip2px(context, 40) - roundRectTV
									.getPivotX());
							roundRectBackgroundTranslationX = roundRectTranslationX
									- DisplayUtil.dip2px(context, 3);
							roundRectTranslationY = roundRectTV.getPivotX()
									- DisplayUtil.dip2px(context, 25);
							roundRectBackgroundTranslationY = roundRectTranslationY;
							linkTVTranslationX = webLinkTV.getPivotX()
									- DisplayUtil.dip2px(context, 12);
							linkTVTranslationY = webLinkTV.getPivotX()
									- DisplayUtil.dip2px(context, 8);
						} else if (currentType == REVERSE_LANDSCAPE) {
							roundRectTranslationX = DisplayUtil.dip2px(context, 25)
									- roundRectTV.getPivotX();
							roundRectTranslationY = roundRectTV.getPivotX()
									- DisplayUtil.dip2px(context, 20);
							roundRectBackgroundTranslationX = roundRectTranslationX
									+ DisplayUtil.dip2px(context, 3);
							roundRectBackgroundTranslationY = roundRectTranslationY;
							linkTVTranslationX = DisplayUtil.dip2px(context, 12)
									- webLinkTV.getPivotX();
							linkTVTranslationY = webLinkTV.getPivotX()
									- DisplayUtil.dip2px(context, 12);
						}else if (currentType == REVERSE_PORTRAIT) {
							roundRectBackgroundTranslationY = DisplayUtil.dip2px(context, -6);
							roundRectTranslationY = DisplayUtil.dip2px(context, 0);
						}
						roundRectTV.setTranslationX(roundRectTranslationX);
						roundRectTV.setTranslationY(roundRectTranslationY);
						roundRectTV.getLayoutParams().width = width;
						roundRectTV.requestLayout();
						roundRectBackgroundTV
								.setTranslationX(roundRectBackgroundTranslationX);
						roundRectBackgroundTV
								.setTranslationY(roundRectBackgroundTranslationY);
						roundRectBackgroundTV.getLayoutParams().width = width;
						roundRectBackgroundTV.requestLayout();
						webLinkTV.setTranslationX(linkTVTranslationX);
						webLinkTV.setTranslationY(linkTVTranslationY);
						// The text width falls linearly from its measured width to 0.
						webLinkTV.getLayoutParams().width = linkTVWidth - (int)(linkTVWidth * interpolatedTime);
						webLinkTV.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			animation.setDuration(LINK_ANIMATION_TIME);
			animation.setFillAfter(true);
			controlBtn.noflick();
			/* 延迟执行运动后的内容 */
			roundRectTV.postDelayed(closeBarRunnable, animation.getDuration());
			roundRectTV.startAnimation(animation);
			roundRectBackgroundTV.startAnimation(animation);
			controlBtn.startAnimation(rotateWhenClose);
		}
	}

	/**
	 * Finishes a close: it stops all three animations, hides both round-rect pieces and allows new
	 * animations.
	 */
	private Runnable closeBarRunnable = new Runnable() {

		@Override
		public void run() {
			controlBtn.clearAnimation();
			roundRectTV.clearAnimation();
			roundRectTV.setVisibility(View.GONE);
			roundRectBackgroundTV.clearAnimation();
			roundRectBackgroundTV.setVisibility(View.GONE);
			isBarAnimating = false;
		}
	};

	/**
	 * Maps ActivityInfo orientation values onto the four layouts; any other value, such as an
	 * unspecified or sensor orientation, falls back to the portrait layout.
	 */
	private void showView(int orientation) {
		switch (orientation) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			showLandscapeView();
			break;
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			showPortraitView();
			break;
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
			showReverseLandscapeView();
			break;
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
			showRevsersePortraitView();
			break;
		default:
			showPortraitView();
			break;
		}
	}

	/**
	 * An empty or null linkAddress hides the whole bar and leaves the previously stored data in
	 * place. Otherwise the data is stored, init sets the flags, and showView lays out and possibly
	 * opens the bar. The order matters because the layout methods read the flags that init sets.
	 */
	public void show(String linkMessage, String linkAddress,
			String snsMessage, String openLinkMode, int orientation, String stanlly) {
		if (!TextUtils.isEmpty(linkAddress)) {
			this.linkMessage = linkMessage;
			this.linkAddress = linkAddress;
			this.snsMessage = snsMessage;
			this.openLinkMode = openLinkMode;
			this.stanlly = stanlly;
			init();
			showView(orientation);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * Hides everything and cancels pending runnables, so a late openBarRunnable cannot show the
	 * icon again. It resets isBarClosed so the next show with a message opens the bar.
	 * isBarAnimating is not touched here, but the next layout method resets it.
	 */
	public void clear() {
		isBarClosed = false;
		roundRectTV.removeCallbacks(openBarRunnable);
		roundRectTV.removeCallbacks(closeBarRunnable);
		controlBtn.clearAnimation();
		controlBtn.setVisibility(View.GONE);
		roundRectTV.clearAnimation();
		roundRectTV.setVisibility(View.GONE);
		roundRectBackgroundTV.clearAnimation();
		roundRectBackgroundTV.setVisibility(View.GONE);
		webLinkTV.clearAnimation();
		webLinkTV.setVisibility(View.GONE);
		webLinkBtn.clearAnimation();
		webLinkBtn.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}

	/**
	 * Disables the text and icon and lowers the public flag; the control button's own enabled
	 * state is not changed here.
	 */
	public void canNotClick() {
		isControlBtnEnable = false;
		webLinkTV.setEnabled(false);
		webLinkBtn.setEnabled(false);
	}

	/**
	 * Reverses canNotClick by re-enabling the text and icon and raising the flag.
	 */
	public void canClick() {
		isControlBtnEnable = true;
		webLinkTV.setEnabled(true);
		webLinkBtn.setEnabled(true);
	}
}
