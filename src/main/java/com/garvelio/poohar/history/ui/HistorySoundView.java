/*
 * Plays one audio URL inside an inflated layout, with a seek bar, time labels, play buttons and a
 * control bar that auto-hides. load() resets a MediaPlayer, points it at the URL and prepares it
 * asynchronously; onPrepared then sizes the seek bar, seeks to the saved position and plays or
 * pauses according to isPlaying. A ControlBarHandler runs two message loops on the thread that
 * created it: UPDATE_CONTROL_BAR refreshes progress every 100 ms, and HIDE_CONTROL_BAR hides the
 * bar two seconds after it was last shown or touched. Player errors and load exceptions open a
 * dialog whose OK button and back key both call load() again. setActivity must come before load,
 * since load and the error dialog use the activity, and the host forwards onPause and onResume.
 */
package com.garvelio.poohar.history.ui;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.history.detail.SoundHistoryDetailActivity;
import com.garvelio.poohar.util.DialogUtil;
import com.garvelio.poohar.util.DisplayUtil;
import com.garvelio.poohar.util.TimeUtil;

import java.io.IOException;

public class HistorySoundView extends RelativeLayout {

    /**
     * Message codes for ControlBarHandler; the hide delay is in milliseconds, so the bar
     * disappears 2 s after it was last scheduled.
     */
    private static final int UPDATE_CONTROL_BAR = 0;
    private static final int HIDE_CONTROL_BAR = 1;
    private static final int HIDE_CONTROL_BAR_DELAYMILLIS_TIME = 2000;
    
    private ImageView soundImage;
    private RelativeLayout controlBar;
    private RelativeLayout coverLayout;
    private ImageButton smallPlayIB;
    private TextView currentTimeTV;
    private TextView durationTimeTV;
    private SeekBar seekBar;
    private ImageButton largePlayIB;
    private ImageButton fullScreenIB;
    private ImageButton fullScreenShareIB;
    
    private MediaPlayer mediaPlayer;
    
    
    /**
     * Read anew on every load, including retries started from the error dialog.
     */
    private String url;
    /**
     * When non-empty, onPrepared uses this instead of the player's own duration for the seek bar
     * max and label.
     */
    private String durationTime;
    private boolean isFullScreen;
    /**
     * The intended play state rather than the player's: load sets it true so onPrepared starts
     * playback, and a seek-bar drag pauses the player without clearing it so playback resumes on
     * release.
     */
    private boolean isPlaying;
    private boolean isShareable;
    /**
     * Milliseconds; pause saves the player position here and onPrepared seeks back to it, so a
     * reload resumes where playback stopped.
     */
    private int currentPosition;
    private Dialog dialog;
    /**
     * Set only in onPrepared; onPause and onResume do nothing until the first prepare has
     * finished.
     */
    private boolean isPrepared;
    /**
     * While true, onPrepared leaves play state alone so that onResume can decide it.
     */
    private boolean isOnPause;
    // 是否因为手机事件暂停(true:是自动暂停, false:是手动暂停)
    private boolean isAutoPaused = true;
    /**
     * Cleared during a drag so the update loop does not move the thumb under the user's finger.
     */
    private boolean isNeedUpdateTime;
    private boolean isShowController;
    /**
     * Used as the Context for setDataSource and as the owner of the error dialog.
     */
    private SoundHistoryDetailActivity activity;
    private ControlBarHandler controlBarHandler;
    private Context context;
    private AppApplication application;


    /**
     * Child views, the player and the listeners are set up only in onFinishInflate, which Android
     * calls after inflation from XML, so a view built in code with these constructors has none of
     * them.
     */
    public HistorySoundView(Context context) {
        super(context);
    }

    public HistorySoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistorySoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // The layout is inflated into this view itself; initView must then run before
        // initEventListner, because the listeners are attached to the views and player it creates.
        context = getContext();
        LayoutInflater.from(context).inflate(R.layout.history_soundview, this);
        
        initView();
        initEventListner();
    }
    
    public ImageView getmSoundImg() {
        return soundImage;
    }

    public void setShareable(boolean isShareable) {
        this.isShareable = isShareable;
    }
    
    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }
    
    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
    
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
    
    /**
     * Reads the live player, unlike setCurrentPosition which only sets the position used at the
     * next prepare, so it needs a player that has not been released.
     */
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public ImageButton getFullscreenButton() {
        return fullScreenIB;
    }

    /**
     * The share button comes from the caller rather than the layout, and showControlBar and
     * hideControlBar touch it, so it has to be set before the bar is first shown.
     */
    public void setFullScreenShareIB(ImageButton fullScreenShareIB) {
        this.fullScreenShareIB = fullScreenShareIB;
    }
    
    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }
    
    public void setActivity(SoundHistoryDetailActivity activity) {
        this.activity = activity;
        // The cast application supplies deviceType, which exitFullScreen uses to pick the embedded
        // height.
        application = (AppApplication) activity.getApplication();
    }
    
    private void initView() {
        // On the first call the field is null; a later call reuses the existing player after a
        // reset.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        
        smallPlayIB = (ImageButton)findViewById(R.id.mPlayButton);
        fullScreenIB = (ImageButton)findViewById(R.id.mFullscreenButton);
        largePlayIB = (ImageButton)findViewById(R.id.mPlaylarge);
        seekBar = (SeekBar)findViewById(R.id.mSeekBar);
        currentTimeTV = (TextView)findViewById(R.id.mCurrentTime);
        durationTimeTV = (TextView)findViewById(R.id.mDurationTime);
        controlBar = (RelativeLayout)findViewById(R.id.mMediaController);
        soundImage = (ImageView)findViewById(R.id.mSoundView);
        coverLayout = (RelativeLayout)findViewById(R.id.cover_layout);
        controlBarHandler = new ControlBarHandler();
    }
    
    private void setFullScreenBtn(boolean isFullscreen) {
        if (isFullscreen) {
            fullScreenIB.setBackgroundResource(R.drawable.btn_video_exitfullscreen_style);
        } else {
            fullScreenIB.setBackgroundResource(R.drawable.btn_video_enterfullscreen_style);
        }
    }
    
    /**
     * Also called by load when a released player was replaced, because listeners belong to the
     * player instance; the view listeners are set again, replacing the previous ones.
     */
    private void initEventListner() {
        
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String errorCode = getErrorCode(what, extra);
                showErrorDialog(errorCode);
                
                // Returning true marks the error handled, so the player does not go on to call the
                // completion listener.
                return true;
            }
        });
        
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                coverLayout.setVisibility(View.GONE);
                currentTimeTV.setText(TimeUtil.msec2MS(currentPosition));
                // A caller-given duration is converted to milliseconds for the seek bar and stored
                // back in msec2MS form, so the label and later reads use one format.
                if (TextUtils.isEmpty(durationTime)) {
                    int dur = mp.getDuration();
                    seekBar.setMax(dur);
                    durationTimeTV.setText(TimeUtil.msec2MS(dur));
                } else {
                    int duration = TimeUtil.time2Msec(durationTime);
                    seekBar.setMax(duration);
                    durationTime = TimeUtil.msec2MS(duration);
                    durationTimeTV.setText(durationTime);
                }
                
                showControlBar();
                // Starts the 100 ms progress loop, which then keeps reposting itself from
                // updateControlBar.
                controlBarHandler.sendEmptyMessage(UPDATE_CONTROL_BAR);
                isNeedUpdateTime = true;
                // Restores the position saved by pause or set by setCurrentPosition; on a first
                // load it is 0.
                mp.seekTo(currentPosition);
                if (!isOnPause) {
                    if (isPlaying) {
                        play();
                    } else {
                        pause();
                    }
                }
            }
        });
        
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds and leaves the player paused with the play UI shown, so the next tap
                // plays from the start.
                mp.seekTo(0);
                mp.pause();
                isPlaying = false;
                showPauseUI();
            }
        });
        
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Buffered share of the track in seek-bar units, multiplied before dividing to
                // keep integer precision: max 60000 ms at 25 percent gives 15000.
                seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
            }
        });
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //停止拖拽事件
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds, because onPrepared set the seek bar max to the
                // duration in milliseconds.
                int progress = seekBar.getProgress();
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }

                // Playback restarts only if it was playing before the drag, since
                // onStartTrackingTouch paused the player but left isPlaying unchanged.
                if (isPlaying) {
                    play();
                }

                /**
                 * 恢复更新时间
                 */
                isNeedUpdateTime = true;
                /**
                 * 2秒后隐藏控制条
                 */
                controlBarHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, HIDE_CONTROL_BAR_DELAYMILLIS_TIME);
            }

            //开始拖拽事件
            public void onStartTrackingTouch(SeekBar seekBar) {
                isNeedUpdateTime = false;
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                /**
                 * 移除控制条事件，这样控制条就不会自动隐藏
                 */
                controlBarHandler.removeMessages(HIDE_CONTROL_BAR);
            }

            //进度条滑动事件
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires both for user drags and for setProgress calls from updateControlBar, so
                // the label follows either source.
                currentTimeTV.setText(TimeUtil.msec2MS(progress));
            }
        });

        largePlayIB.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    // Toggles on the player's real state, while the small button toggles on the
                    // isPlaying flag.
                    if (mediaPlayer.isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                }
            }
        });

        soundImage.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift toggles the bar; returning true claims the whole gesture so
                // that ACTION_UP is delivered here.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isShowController) {
                        hideControlBar();
                    } else {
                        showControlBar();
                    }
                }
                return true;
            }
        });
        
        controlBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // return true，事件不再传递，就不会传递到soundImage上
                // return false, 事件继续传递到soundImage上 
                return false;
            }
        });
        
        smallPlayIB.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    pause();
                } else {
                    play();
                }
            }
        });

    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets isPlaying to true so that onPrepared starts playback automatically; the player is reset
     * first, since only one setDataSource is valid per player and a retry reuses it.
     */
    public void load() {
        isFullScreen = false;
        isPlaying = true;
        coverLayout.setVisibility(View.VISIBLE);
        try {
            // A previous failure may have set mediaPlayer to null, so a new player with its
            // listeners is created first.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                initEventListner();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(activity, Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            clearMediaPlayer();
            showErrorDialog("");
        } catch (SecurityException e) {
            e.printStackTrace();
            clearMediaPlayer();
            showErrorDialog("");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            clearMediaPlayer();
            showErrorDialog("");
        } catch (IOException e) {
            e.printStackTrace();
            clearMediaPlayer();
            showErrorDialog("");
        }
        // The button is reset to the enter-fullscreen image because isFullScreen was just cleared;
        // the layout parameters are left as they are.
        setFullScreenBtn(isFullScreen);
    }
    
    /**
     * Sets state and UI before starting the player, then schedules the bar to hide after 2 s.
     */
    public void play() {
        isPlaying = true;
        showPlayUI();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        controlBarHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, HIDE_CONTROL_BAR_DELAYMILLIS_TIME);
    }

    private void showPlayUI() {
        largePlayIB.setVisibility(View.GONE);
        smallPlayIB.setBackgroundResource(R.drawable.btn_video_pause_style);
    }

    public void pause() {
        isPlaying = false;
        showPauseUI();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // Saved so that a later prepare, for example after a retry, seeks back to this point.
            currentPosition = mediaPlayer.getCurrentPosition();
        }
        
        if (controlBarHandler != null) {
            // Removing first keeps only one pending hide, so the bar hides 2 s after the latest
            // pause.
            controlBarHandler.removeMessages(HIDE_CONTROL_BAR);
            controlBarHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, HIDE_CONTROL_BAR_DELAYMILLIS_TIME);
        }
    }

    /**
     * Playback resumes only if it was playing when onPause ran; isAutoPaused starts true, but
     * isPrepared blocks this until the first prepare.
     */
    public void onResume() {
        isOnPause = false;
        if (isPrepared) {
            if (isAutoPaused) {
                play();
            } else {
                pause();
            }
        }
    }

    private void showPauseUI() {
        smallPlayIB.setBackgroundResource(R.drawable.btn_video_play_style);
        largePlayIB.setVisibility(View.VISIBLE);
    }

    public void onPause() {
        isOnPause = true;
        if (isPrepared) {
            // Records whether playback was running, so onResume can tell a pause caused by leaving
            // the screen from one the user chose.
            if (isPlaying) {
                isAutoPaused = true;
            } else {
                isAutoPaused = false;
            }
            pause();
        }
    }

    /**
     * Stops both handler loops and releases the player; the handler is set to null and load does
     * not create a new one, so this is final teardown.
     */
    public void clear() {
        if (controlBarHandler != null) {
            controlBarHandler.removeMessages(UPDATE_CONTROL_BAR);
            controlBarHandler.removeMessages(HIDE_CONTROL_BAR);
            controlBarHandler = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    public void clearMediaPlayer() {
        // Unlike clear, this has no null check on the player and keeps the handler; only the
        // update loop is stopped, and onPrepared starts it again.
        if (controlBarHandler != null) {
            controlBarHandler.removeMessages(UPDATE_CONTROL_BAR);
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Cancels any pending hide before showing and schedules a new one, so the bar stays visible
     * for 2 s from the latest show.
     */
    private void showControlBar() {
        controlBarHandler.removeMessages(HIDE_CONTROL_BAR);
        isShowController = true;
        controlBar.setVisibility(View.VISIBLE);
        if (isFullScreen) {
            // The share button appears only in full screen and only when sharing was enabled with
            // setShareable.
            if (isShareable) {
                fullScreenShareIB.setVisibility(View.VISIBLE);
            }
        } else {
            fullScreenShareIB.setVisibility(View.GONE);
        }
        /**
         * 发消息，2秒后控制条自动隐藏
         */
        controlBarHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, HIDE_CONTROL_BAR_DELAYMILLIS_TIME);
    }

    private void hideControlBar() {
        controlBarHandler.removeMessages(HIDE_CONTROL_BAR);
        isShowController = false;
        controlBar.setVisibility(View.GONE);
        fullScreenShareIB.setVisibility(View.GONE);
    }

    /**
     * Aligning to all four parent edges with MATCH_PARENT makes the view fill its parent.
     */
    public void enterFullScreen() {
        isFullScreen = true;
        fullScreenIB.setBackgroundResource(R.drawable.btn_video_exitfullscreen_style);
        showControlBar();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);   
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(layoutParams);
    }

    public void exitFullScreen() {
        isFullScreen = false;
        fullScreenIB.setBackgroundResource(R.drawable.btn_video_enterfullscreen_style);
        showControlBar();
        RelativeLayout.LayoutParams layoutParams = null;
        // deviceType 1 gets a 180 dp height and any other value 432 dp, both placed 50 dp below
        // the top of the parent.
        if (application.deviceType != 1) {
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 432));
        } else {
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context,180));
        }
        
        layoutParams.setMargins(0, DisplayUtil.dip2px(context, 50), 0, 0);
        setLayoutParams(layoutParams);
    }

    /**
     * Created by the no-argument Handler constructor during onFinishInflate, so it is bound to
     * that thread's Looper, the UI thread, and its messages can touch views.
     */
    private final class ControlBarHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CONTROL_BAR:
                    updateControlBar();
                    break;
                case HIDE_CONTROL_BAR:
                    hideControlBar();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Always reposts itself after 100 ms, even while a drag suspends updates, so the loop runs
     * until UPDATE_CONTROL_BAR messages are removed by clear or clearMediaPlayer.
     */
    private void updateControlBar() {
        int currentPosition = mediaPlayer.getCurrentPosition();
        if (isNeedUpdateTime) {
            currentTimeTV.setText(TimeUtil.msec2MS(currentPosition));
            seekBar.setProgress(currentPosition);
        }
        controlBarHandler.sendEmptyMessageDelayed(UPDATE_CONTROL_BAR, 100);
    }

    private void showErrorDialog(final String errorCode) {
        // An earlier dialog is dismissed first so that only one error dialog is open at a time.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.createMessageDialog(activity
                ,null
                ,activity.getString(R.string.playsound_error) + errorCode
                ,activity.getString(R.string.ok)
                ,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // Clears the dialog field before reloading, so a new failure during load
                        // can open a fresh dialog.
                        load();
                    }
                }
            ,Color.WHITE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back acts like OK and retries; other keys return false so the dialog handles
                // them as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    load();
                    result = true;
                }
                return result;
            }
        });
        dialog.show();
    }
    
    /**
     * Maps the what and extra pair to a short code: MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO gives
     * "#101", and any pair not listed gives an empty string, leaving the message without a code.
     */
    private String getErrorCode(int what, int extra) {
        String errorCode = "";
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    errorCode += "#104";
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    errorCode += "#102";
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                    errorCode += "#101";
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    errorCode += "#103";
                    break;
            }
        } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            switch (extra) {
              case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                  errorCode += "#108";
                  break;
              case MediaPlayer.MEDIA_ERROR_MALFORMED:
                  errorCode += "#106";
                  break;
              case MediaPlayer.MEDIA_ERROR_IO:
                  errorCode += "#105";
                  break;
              case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                  errorCode += "#107";
                  break;
            }
        }
        return errorCode;
    }
}
