/*
 * Gives a shutter effect for a snapshot: show() fades a flash image out over half a second while a
 * click sound plays, then swaps the flash for a progress bar that stays until hide(). The child
 * views and the sound are set up once the XML inflation finishes. onDestroy releases the sound
 * pool and nulls it, so show() must not run after it.
 */
package com.garvelio.poohar.scan.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvelio.poohar.R;

import java.io.IOException;

public class ShutterFlashView extends RelativeLayout {

	private ImageView shutterFlashIV;

	private ProgressBar saveSnapshotPB;

	private SoundPool soundPool;

	private int soundID;

	public ShutterFlashView(Context context, AttributeSet atr) {
		super(context, atr);
	}

	public ShutterFlashView(Context context) {
		super(context);
	}

	public ShutterFlashView(Context context, AttributeSet atr, int defStyleAttr) {
		super(context, atr, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initViews();
		setViews();
		createSound();
	}

	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.shutter_flash_view, this);
		shutterFlashIV = (ImageView) view.findViewById(R.id.iv_shutter_flash);
		saveSnapshotPB = (ProgressBar) view.findViewById(R.id.pb_save_snapshot);
	}

	private void setViews() {
		shutterFlashIV.setVisibility(VISIBLE);
		saveSnapshotPB.setVisibility(GONE);
	}

	private void createSound() {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		Context context = getContext();
		AssetManager assetManager = context.getAssets();
		AssetFileDescriptor afd = null;
		try {
			// If the asset can't be opened, afd stays null and soundID keeps 0, so later play and
			// stop calls refer to no loaded sound.
			afd = assetManager.openFd("camera_click.ogg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (afd != null) {
			// SoundPool loads asynchronously, so a show() made before loading finishes plays no
			// click.
			soundID = soundPool.load(afd, 1);
		}
	}

	public void onDestroy() {
		soundPool.unload(soundID);
		soundPool.release();
		soundPool = null;
	}

	public void show() {
		Animation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(500L);
		animation.setRepeatCount(0);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				//发出提示用户的声音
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
				soundPool.stop(soundID);
				shutterFlashIV.setVisibility(View.GONE);
				// The bar stays shown until hide() makes the whole view GONE.
				saveSnapshotPB.setVisibility(View.VISIBLE);
			}
		});
		// hideCmps leaves this view GONE, and a GONE view never starts its animation
		setVisibility(View.VISIBLE);
		startAnimation(animation);
	}

	public void hide() {
		// Clearing the animation first stops a fade still in progress before the view is hidden.
		clearAnimation();
		setVisibility(View.GONE);
	}
}
