/*
 * Plays a single video from a URL inside a custom overlay. The overlay has play and pause buttons,
 * a seek bar with time labels, buffering progress and a fullscreen toggle. onFinishInflate
 * inflates the layout and wires the listeners. The host then sets the activity, URL, duration and
 * share button and calls load, and onPrepared restores the saved position and either plays or
 * pauses. VideoHandler drives two messages on the UI thread: one polls the position every 100 ms
 * while playing, and one hides the overlay 2 s after it is shown. The host forwards onPause,
 * onResume and onStop and calls clear when done.
 */
package com.garvelio.poohar.history.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.util.DialogUtil;
import com.garvelio.poohar.util.DisplayUtil;
import com.garvelio.poohar.util.TimeUtil;

public class HistoryVideoView extends RelativeLayout {

	private Activity activity;
	private String videoUrl;
	private String duration;
	private boolean isFullScreen;
	private boolean isShowController;
	private boolean isPrepared;
	private boolean isPlaying;// 是否是播放状态，如果是TRUE，Video渲染后自动进行播放
	private boolean isOnPause;
	private boolean isAutoPaused; // 是否是自动暂停，恢复时会进行自动播放
	private boolean isStoped;
	private boolean isNeedUpdateTime;// 是否需要更新时间以及进度条

	private boolean isTablet;

	/**
	 * Playback position in ms; it is saved on pause and restored by onPrepared and onResume.
	 */
	private int currentPosition;

	private VideoView videoView;
	private ImageButton smallPlayIB;
	private ImageButton largePlayIB;
	private ImageButton fullScreenIB;
	private ImageButton fullScreenShareIB;
	private ProgressBar progressBar;
	private TextView currentTimeTV;
	private TextView durationTimeTV;
	private SeekBar seekBar;
	private RelativeLayout mediaController;
	private View videoMask;

	private boolean isShareable;

	private VideoHandler videoHandler;

	/**
	 * Message codes for VideoHandler with their delays in ms: the position is polled every 100 ms
	 * and the controller hides 2000 ms after it is last shown.
	 */
	private static final int UPDATE_CONTROLLER = 0;
	private static final int UPDATE_CONTROLLER_DELAYMILLIS_TIME = 100;
	private static final int HIDE_CONTROLLER = 1;
	private static final int HIDE_CONTROLLER_DELAYMILLIS_TIME = 2000;

	/**
	 * Non-null only while the error dialog is showing, so repeated errors never stack a second
	 * dialog.
	 */
	private Dialog dialog;

	public HistoryVideoView(Context context) {
		super(context);
	}

	public HistoryVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HistoryVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setShareable(boolean shareable) {
		this.isShareable = shareable;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public ImageButton getFullscreenButton() {
		return fullScreenIB;
	}

	public void setFullScreenShareIB(ImageButton fullScreenShareIB) {
		this.fullScreenShareIB = fullScreenShareIB;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Starts true so the first onPrepared plays automatically instead of pausing.
		isPlaying = true;
		LayoutInflater.from(getContext()).inflate(R.layout.history_videoview,
				this);
		initViews();
		initEventListner();
	}

	private void initViews() {
		videoView = (VideoView) findViewById(R.id.mVideoView);
		smallPlayIB = (ImageButton) findViewById(R.id.mPlayButton);
		fullScreenIB = (ImageButton) findViewById(R.id.mFullscreenButton);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		largePlayIB = (ImageButton) findViewById(R.id.mPlaylarge);
		seekBar = (SeekBar) findViewById(R.id.mSeekBar);
		currentTimeTV = (TextView) findViewById(R.id.mCurrentTime);
		durationTimeTV = (TextView) findViewById(R.id.mDurationTime);
		mediaController = (RelativeLayout) findViewById(R.id.mMediaController);
		videoMask = findViewById(R.id.video_mask);

		videoHandler = new VideoHandler();
	}

	/**
	 * Registers every listener; it runs once from onFinishInflate, after initViews has bound the
	 * views and created videoHandler.
	 */
	private void initEventListner() {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				isPrepared = true;
				progressBar.setVisibility(View.GONE);
				showVideoController();
				setOnBufferingUpdateListener(mediaPlayer);
				// Re-preparing starts from 0, so the saved position is restored before play or
				// pause decides the state.
				videoView.seekTo(currentPosition);
				// Example: the video is playing and the activity pauses, so onPause sets
				// isAutoPaused and pause clears isPlaying; after onStop the next prepare still
				// plays because isAutoPaused is true.
				if ((isPlaying && !isOnPause) || isAutoPaused) {
					play();
				} else {
					pause();
				}
				currentTimeTV.setText(TimeUtil.msec2MS(currentPosition));
				// An empty caller-supplied duration uses the player's length; otherwise it is
				// parsed to ms, and a parse result of 0 falls back to the player's length and
				// caches its formatted text in the field. The local at the next line shadows that
				// field.
				if (TextUtils.isEmpty(duration)) {
					int duration = videoView.getDuration();
					seekBar.setMax(duration);
					durationTimeTV.setText(TimeUtil.msec2MS(duration));
				} else {
					int intDuration = TimeUtil.time2Msec(duration);
					if (intDuration == 0) {
						intDuration = videoView.getDuration();
						duration = TimeUtil.msec2MS(intDuration);
					}
					seekBar.setMax(intDuration);
					String msDuration = TimeUtil.msec2MS(intDuration);
					durationTimeTV.setText(msDuration);
				}
				seekBar.setProgress(currentPosition);
				// Periodic updates are enabled only now, after the seek bar max and progress are
				// valid.
				isNeedUpdateTime = true;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// On completion the player rewinds to 0 and stays paused with the controller
				// shown, and polling stops.
				mediaPlayer.seekTo(0);
				mediaPlayer.pause();
				seekBar.setProgress(0);
				isPlaying = false;
				videoHandler.removeMessages(UPDATE_CONTROLLER);
				showPauseUI();
				showVideoController();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				if (dialog == null) {

					dialog = DialogUtil.createMessageDialog(activity,
							activity
									.getString(R.string.PLAY_VIDEO_ERROR_TITLE),
							activity.getString(R.string.PLAY_VIDEO_ERROR_DESC),
							activity.getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									if (HistoryVideoView.this.dialog != null) {
										HistoryVideoView.this.dialog.dismiss();
										HistoryVideoView.this.dialog = null;
									}
									// OK reloads the same URL without showing the progress bar,
									// while the back key goes through load, which also shows it.
									videoView.stopPlayback();
									videoView.setVideoURI(Uri.parse(videoUrl));
								}
							}, Color.WHITE);
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialogInterface,
								int keyCode, KeyEvent event) {
							boolean handled = false;
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (HistoryVideoView.this.dialog != null) {
									HistoryVideoView.this.dialog.dismiss();
									HistoryVideoView.this.dialog = null;
								}
								load();
								handled = true;
							}
							return handled;
						}
					});
					dialog.show();
				}
				return true;
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The thumb value is in ms because the max was set from the duration in ms.
				int progress = seekBar.getProgress();
				videoView.seekTo(progress);
				videoView.invalidate();
				if (isPlaying) {
					play();
				}
				isNeedUpdateTime = true;
				videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER,
						HIDE_CONTROLLER_DELAYMILLIS_TIME);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Polling is suspended so updateVideoController does not move the thumb while the
				// user drags it.
				isNeedUpdateTime = false;
				videoView.pause();
				videoHandler.removeMessages(HIDE_CONTROLLER);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Fires for programmatic changes too, so polling and completion also keep the time
				// label in step.
				currentTimeTV.setText(TimeUtil.msec2MS(progress));
			}
		});

		largePlayIB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView != null) {
					// Unlike the small button, this asks the VideoView itself rather than the
					// isPlaying flag.
					if (videoView.isPlaying()) {
						currentPosition = videoView.getCurrentPosition();
						pause();
					} else {
						play();
					}
				}
			}
		});

		videoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP toggles the overlay, and only after preparation; returning true
				// consumes the whole gesture.
				if (isPrepared && event.getAction() == MotionEvent.ACTION_UP) {
					if (isShowController) {
						hideVideoController();
					} else {
						showVideoController();
					}
				}
				return true;
			}
		});

		mediaController.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		smallPlayIB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying) {
					currentPosition = videoView.getCurrentPosition();
					pause();
				} else {
					play();
				}
			}
		});
	}

	/**
	 * Sends UPDATE_CONTROLLER at once, which starts the self-rescheduling poll, and arms the hide
	 * timer.
	 */
	public void play() {
		isPlaying = true;
		showPlayUI();
		videoView.start();
		videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER,
				HIDE_CONTROLLER_DELAYMILLIS_TIME);
		videoHandler.sendEmptyMessage(UPDATE_CONTROLLER);
	}

	private void showPlayUI() {
		videoMask.setVisibility(View.GONE);
		largePlayIB.setVisibility(View.GONE);
		smallPlayIB.setBackgroundResource(R.drawable.btn_video_pause_style);
	}

	/**
	 * Stops polling but shows the controller, which restarts the 2 s hide timer.
	 */
	public void pause() {
		isPlaying = false;
		showPauseUI();
		videoView.pause();
		showVideoController();
		videoHandler.removeMessages(UPDATE_CONTROLLER);
	}

	/**
	 * Needs setVideoUrl first; the progress bar stays visible and the controls stay hidden until
	 * onPrepared.
	 */
	public void load() {
		progressBar.setVisibility(View.VISIBLE);
		mediaController.setVisibility(View.GONE);
		largePlayIB.setVisibility(View.GONE);
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.requestFocus();
	}

	/**
	 * After an auto-pause it plays again. After a stop it only restores the position and leaves
	 * the rest to the next onPrepared. Otherwise it re-applies the paused UI. Nothing happens
	 * before preparation.
	 */
	public void onResume() {
		isOnPause = false;
		if (isPrepared) {
			if (isAutoPaused) {
				play();
			} else {
				if (isStoped) {
					isStoped = false;
					videoView.seekTo(currentPosition);
					seekBar.setProgress(currentPosition);
				} else {
					pause();
				}
			}
		}
	}

	/**
	 * Records whether playback was running so that a resume or re-prepare can pick it up again.
	 */
	public void onPause() {
		isOnPause = true;
		if (isPrepared) {
			if (isPlaying) {
				isAutoPaused = true;
			} else {
				isAutoPaused = false;
			}
			currentPosition = videoView.getCurrentPosition();
			pause();
		}
	}

	/**
	 * Clearing isPrepared makes onResume skip player calls until onPrepared runs again.
	 */
	public void onStop() {
		isStoped = true;
		isPrepared = false;
	}

	private void showPauseUI() {
		smallPlayIB.setBackgroundResource(R.drawable.btn_video_play_style);
		videoMask.setVisibility(View.VISIBLE);
		largePlayIB.setVisibility(View.VISIBLE);
	}

	/**
	 * Nulls videoHandler and videoView, so no other method of this view may be called afterwards.
	 */
	public void clear() {
		videoHandler.removeMessages(UPDATE_CONTROLLER);
		videoHandler.removeMessages(HIDE_CONTROLLER);
		videoHandler = null;
		videoView.stopPlayback();
		videoView = null;
	}

	/**
	 * Each call restarts the 2 s hide countdown. fullScreenShareIB must already be set through
	 * setFullScreenShareIB, since it is touched here and in hideVideoController.
	 */
	private void showVideoController() {
		isShowController = true;
		mediaController.setVisibility(View.VISIBLE);
		if (isFullScreen) {
			if (isShareable) {
				fullScreenShareIB.setVisibility(View.VISIBLE);
			}
		} else {
			fullScreenShareIB.setVisibility(View.GONE);
		}
		videoHandler.removeMessages(HIDE_CONTROLLER);
		videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER,
				HIDE_CONTROLLER_DELAYMILLIS_TIME);
	}

	private void hideVideoController() {
		videoHandler.removeMessages(HIDE_CONTROLLER);
		isShowController = false;
		mediaController.setVisibility(View.GONE);
		fullScreenShareIB.setVisibility(View.GONE);
	}

	/**
	 * Fills the parent by matching its size and aligning to all four edges.
	 */
	public void enterFullScreen() {
		isFullScreen = true;
		fullScreenIB
				.setBackgroundResource(R.drawable.btn_video_exitfullscreen_style);
		if (isPrepared) {
			showVideoController();
		}
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		setLayoutParams(layoutParams);
	}

	public void exitFullScreen() {
		isFullScreen = false;
		fullScreenIB
				.setBackgroundResource(R.drawable.btn_video_enterfullscreen_style);
		if (isPrepared) {
			showVideoController();
		}
		// Restores the embedded size with a height of 432 dp on tablets or 180 dp otherwise, and a
		// 50 dp top margin, each passed through DisplayUtil.dip2px.
		LayoutParams layoutParams;
		if (isTablet) {
			layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, DisplayUtil.dip2px(getContext(),
							432));
		} else {
			layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, DisplayUtil.dip2px(getContext(),
							180));
		}
		layoutParams.setMargins(0, DisplayUtil.dip2px(getContext(), 50), 0, 0);
		setLayoutParams(layoutParams);
	}

	/**
	 * It reschedules itself even while isNeedUpdateTime is false, so the chain runs until
	 * UPDATE_CONTROLLER messages are removed.
	 */
	private void updateVideoController() {
		int currentPosition = videoView.getCurrentPosition();
		if (isNeedUpdateTime) {
			currentTimeTV.setText(TimeUtil.msec2MS(currentPosition));
			seekBar.setProgress(currentPosition);
		}
		videoHandler.sendEmptyMessageDelayed(UPDATE_CONTROLLER,
				UPDATE_CONTROLLER_DELAYMILLIS_TIME);
	}

	/**
	 * Created during inflation with no looper argument, so it binds to the UI thread's looper and
	 * can touch the views directly.
	 */
	private final class VideoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_CONTROLLER:
				updateVideoController();
				break;

			case HIDE_CONTROLLER:
				hideVideoController();
				break;
			}
		}
	}

	private void setOnBufferingUpdateListener(MediaPlayer mediaPlayer) {
		mediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mediaPlayer,
							int percent) {
						// Converts the buffered percentage into seek-bar units; for example a max
						// of 120000 ms at 25 percent gives 30000.
						seekBar.setSecondaryProgress(seekBar.getMax() * percent
								/ 100);
					}
				});
	}
}
