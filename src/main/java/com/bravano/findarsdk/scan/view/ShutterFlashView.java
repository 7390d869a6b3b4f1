/*
 * Camera shutter overlay. show fades a flash image from opaque to transparent over 500 ms while
 * playing a sound, then swaps the image for a progress bar that stays up while a snapshot is
 * saved; hide clears everything. The child views are created in onFinishInflate, so the view must
 * come from an XML layout before any other method is used. setSoundPool must be called before
 * show, because the animation listener plays and stops the sound through it.
 */
package com.bravano.findarsdk.scan.view;

import android.content.Context;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bravano.findarsdk.R;

public class ShutterFlashView extends RelativeLayout {

	public ShutterFlashView(Context context) {
		super(context);
	}

	public ShutterFlashView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShutterFlashView(Context context, AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initViews();

		setViews();
	}

	private void initViews() {

		View view = LayoutInflater.from(getContext()).inflate(R.layout.far_shutter_flash_view, this);

		shutterFlashIV = (ImageView) view.findViewById(R.id.iv_shutter_flash);
		saveSnapshotPB = (ProgressBar) view.findViewById(R.id.pb_save_snapshot);
	}

	private void setViews() {

		shutterFlashIV.setVisibility(View.VISIBLE);
		saveSnapshotPB.setVisibility(View.GONE);
	}

	public void setSoundPool(SoundPool soundPool) {
		this.soundPool = soundPool;
	}

	public void show() {

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

		alphaAnimation.setDuration(500);

		alphaAnimation.setRepeatCount(0);

		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

				// Plays with full left and right volume, priority 0, no loop and normal rate.
				soundPool.play(soundID, 1, 1, 0, 0, 1);

				shutterFlashIV.setVisibility(View.VISIBLE);

				saveSnapshotPB.setVisibility(View.GONE);

				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Swapping the flash for the progress bar at the end is what makes isShow report
				// true.
				soundPool.stop(soundID);

				shutterFlashIV.setVisibility(View.GONE);

				saveSnapshotPB.setVisibility(View.VISIBLE);
			}
		});

		startAnimation(alphaAnimation);
	}

	public boolean isShow() {

		// True once the flash has ended or showProgress has run, until hide is called.
		return saveSnapshotPB.getVisibility() == View.VISIBLE;
	}

	public void showProgress() {

		shutterFlashIV.setVisibility(View.GONE);

		saveSnapshotPB.setVisibility(View.VISIBLE);
	}

	public void hide() {

		// Cancels a running flash before hiding every part.
		clearAnimation();

		setVisibility(View.GONE);

		saveSnapshotPB.setVisibility(View.GONE);
		shutterFlashIV.setVisibility(View.GONE);
	}

	private ImageView shutterFlashIV;

	private ProgressBar saveSnapshotPB;

	private SoundPool soundPool;

	private int soundID;
}
