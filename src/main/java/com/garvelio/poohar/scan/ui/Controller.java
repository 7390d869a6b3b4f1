/*
 * Audio control bar that plays one file through a MediaPlayer and mirrors its progress on a
 * SeekBar and two time labels. onFinishInflate builds the player and its listeners, inflates the
 * bar layout into this view and wires the buttons. play(path) then prepares asynchronously, and
 * the prepared listener starts playback, sets the seek range and starts a 100 ms polling loop on
 * SoundHandler. isPlaying and isNeedUpdateTime are shared by the listeners, the handler and the
 * seek bar, so dragging and track completion do not fight the timer. Callbacks must be set before
 * any playback.
 */
package com.garvelio.poohar.scan.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.util.TimeUtil;

import java.io.IOException;

/**
 * 音频展示控制器：<br>
 * 1. 播放、暂停和停止音频<br>
 * 2. 展示音频播放进度<br>
 * 3. 进行全屏和小屏切换
 */
public class Controller extends RelativeLayout {

	private static final int UPDATE_CURRENT_TIME = 1; // 更新当前播放时间
	
	private static final String DEFAULT_TIME = "00:00";
	private Context context;
	private ImageButton smallPlayBtn; // 小屏播放/暂停按钮
	public ImageButton fullScreenBtn; // 全屏切换按钮
	private SeekBar seekBar; // 进度拖动条控件
	private TextView currentTimeTV; // 当前播放时间的文本
	private TextView durationTimeTV; // 整个音频的时间的文本
	/**
	 * Holds the user's chosen state; pausing for a drag leaves it true, so playback resumes after
	 * the drag.
	 */
	public boolean isPlaying; // 声音是否正在播放
	private SoundHandler soundHandler;
	private MediaPlayer mediaPlayer;
	/**
	 * When set, it replaces the player's reported length for the seek range and the label.
	 */
	private String duration; // 整个音频的时间(例如00:30)
	/**
	 * Gate for the timer's writes; false while the thumb is being dragged.
	 */
	private boolean isNeedUpdateTime;
	private Callbacks callbacks;
	
	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	public interface Callbacks {
		public abstract void onPrepared();
		public abstract void OnPauseBtnClicked();
		public abstract void OnSmallPlayBtnClicked();
		public abstract void OnFullScreenBtnClicked();
		public abstract void OnError();
	}
	
	public Controller(Context context) {
		super(context);
	}

	public Controller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Controller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		context = getContext();
		// The player's listeners use views that initViews creates next, which works because they
		// only fire after play(path).
		initParams();
		initViews();
		setViews();
		setListners();
	}

	private void initParams() {
		soundHandler = new SoundHandler();
		
		mediaPlayer = new MediaPlayer();
		
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				callbacks.onPrepared();
				play();
				// With no preset duration the player's length in ms sets the seek maximum;
				// otherwise the preset string is parsed and rewritten in msec2MS form.
				if (TextUtils.isEmpty(duration)) {
					int durationTime = mediaPlayer.getDuration();
					seekBar.setMax(durationTime);
					durationTimeTV.setText(TimeUtil.msec2MS(durationTime));
				} else {
					int durationTime = TimeUtil.time2Msec(duration);
					seekBar.setMax(durationTime);
					duration = TimeUtil.msec2MS(durationTime);
					durationTimeTV.setText(duration);
				}
				// This first message starts the self-repeating update loop, and the flag then lets
				// it write.
				soundHandler.sendEmptyMessage(Controller.UPDATE_CURRENT_TIME);
				isNeedUpdateTime = true;
			}
		});
		
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				int max = seekBar.getMax();
				// Scales 0 to 100 percent onto the seek range; for example, max 30000 at 40
				// percent gives 12000.
				seekBar.setSecondaryProgress((max * percent) / 100);
			}
		});
		
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				callbacks.OnError();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			// 播放完，重头再播
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds and restarts only if the user had not paused, so a paused track waits at
				// the start.
				mediaPlayer.seekTo(0);
				if (isPlaying) {
					play();
				}
				isNeedUpdateTime = true;
			}
		});
	}
	
	private void initViews() {
		View view = LayoutInflater.from(context).inflate(R.layout.controller_bar, this);
		
		smallPlayBtn = (ImageButton) view.findViewById(R.id.sound_mPlayButton);
		currentTimeTV = (TextView) view.findViewById(R.id.sound_mCurrentTime);
		seekBar = (SeekBar) view.findViewById(R.id.sound_mSeekBar);
		durationTimeTV = (TextView) view.findViewById(R.id.sound_mDurationTime);
		fullScreenBtn = (ImageButton) view.findViewById(R.id.sound_mFullscreenButton);
	}

	private void setViews() {
		currentTimeTV.setText(Controller.DEFAULT_TIME);
		if (TextUtils.isEmpty(duration)) {
			durationTimeTV.setText(Controller.DEFAULT_TIME);
		} else {
			durationTimeTV.setText(duration);
		}
	}

	private void setListners() {
		
		smallPlayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isPlaying){
					pause();
				}else{
					play();
				}
			}
		});
		
		fullScreenBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callbacks.OnFullScreenBtnClicked();
			}
		});
		
		// 拖动进度条时暂停更新，松开后跳转到对应位置
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// Jumps to the released position and resumes only if playback was wanted before
				// the drag.
				mediaPlayer.seekTo(progress);
				if (isPlaying) {
					play();
				}
				isNeedUpdateTime = true;
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the timer's writes and pauses the player directly, leaving isPlaying and
				// the button icon as they were.
				isNeedUpdateTime = false;
				mediaPlayer.pause();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for user drags and for the timer's setProgress alike, keeping the label in
				// step with the thumb.
				currentTimeTV.setText(TimeUtil.msec2MS(progress));
			}
		});
	}
	
	public void play(String path) {
		try {
			//设置要播放的文件
			mediaPlayer.setDataSource(path);
			//准备播放
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			// Failures are only logged; no prepared callback follows, so playback does not start
			// and the callbacks are not told.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void play() {
		mediaPlayer.start();
		// The callback fires on every start, including the automatic start after preparing and
		// restarts after completion or a drag.
		smallPlayBtn.setBackgroundResource(R.drawable.btn_video_pause_style);
		callbacks.OnSmallPlayBtnClicked();
		isPlaying = true;
	}
	
	public void pause() {
		mediaPlayer.pause();
		smallPlayBtn.setBackgroundResource(R.drawable.btn_video_play_style);
		callbacks.OnPauseBtnClicked();
		isPlaying = false;
	}
	
	public void stop() {
		// Pending ticks are removed before the player is released, since each tick reads the
		// player.
		soundHandler.removeMessages(Controller.UPDATE_CURRENT_TIME);
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			// After this the player field is null and the bar's views are gone.
			mediaPlayer = null;
		}
		this.removeAllViews();
		isPlaying = false;
	}
	
	/**
	 * Built in initParams, so it posts to the looper of the thread that inflated the view.
	 */
	private final class SoundHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			
			case Controller.UPDATE_CURRENT_TIME:
				// The position is read on every tick even while the gate is closed; only the
				// writes are skipped.
				int currentPosition = mediaPlayer.getCurrentPosition();
				if (isNeedUpdateTime) {
					currentTimeTV.setText(TimeUtil.msec2MS(currentPosition));
					seekBar.setProgress(currentPosition);
				}
				// Reschedules itself every 100 ms until stop removes the message.
				sendEmptyMessageDelayed(Controller.UPDATE_CURRENT_TIME, 100);
				break;

			default:
				break;
			}
		}
	}
}
