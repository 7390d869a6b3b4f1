/*
 * Drives a MediaPlayer that decodes video into a SurfaceTexture, with one lock guarding the player
 * and another guarding the texture. The expected order is: init creates the locks,
 * setupSurfaceTexture wraps the renderer's texture id, and load starts async preparation.
 * onPrepared then seeks and sets PAUSED, after which play and pause apply. Each frame, the
 * renderer calls updateVideoData and getSurfaceTextureTransformMatrix. unload and deinit tear
 * everything down. mCurrentState is the shared state the renderer polls through getStatus.
 */
package com.garvelio.poohar.scan;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Plays a video file with a MediaPlayer into a SurfaceTexture made on the GL texture the native
 * renderer gives; the renderer reads each frame from that texture.
 */
public class VideoPlayerHelper implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/** Player states; the numeric type is what the native renderer gets */
	public enum MEDIA_STATE {
		/**
		 * Each value is set explicitly, so reordering the constants does not change what
		 * getNumericType returns.
		 */
		REACHED_END(0), PAUSED(1), STOPPED(2), PLAYING(3), READY(4), NOT_READY(5), ERROR(6);

		private int type;

		MEDIA_STATE(int type) {
			this.type = type;
		}

		public int getNumericType() {
			return type;
		}
	}

	public interface OnPreparedListner {
		void onPrepared();
	}

	private MediaPlayer mMediaPlayer;
	private SurfaceTexture mSurfaceTexture;
	/**
	 * Starts as NOT_READY so the first load is accepted.
	 */
	private MEDIA_STATE mCurrentState = MEDIA_STATE.NOT_READY;
	/**
	 * Set only when load attaches the surface; unload clears it.
	 */
	private boolean mIsPlayableOnTexture;
	/**
	 * Holds the position given to load until onPrepared seeks to it.
	 */
	private int mSeekPosition;
	private OnPreparedListner onPreparedListner;
	private ReentrantLock mMediaPlayerLock;
	private ReentrantLock mSurfaceTextureLock;

	public void setOnPreparedListner(OnPreparedListner listner) {
		onPreparedListner = listner;
	}

	/**
	 * Must run before every method that takes a lock; until then both locks are null and lock()
	 * throws NullPointerException.
	 */
	public boolean init() {
		mMediaPlayerLock = new ReentrantLock();
		mSurfaceTextureLock = new ReentrantLock();
		return true;
	}

	/**
	 * Unloads first so the player is released before the texture it draws into.
	 */
	public boolean deinit() {
		unload();
		mSurfaceTextureLock.lock();
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		mSurfaceTextureLock.unlock();
		return true;
	}

	/** Wraps the renderer's video texture; must run before load */
	public boolean setupSurfaceTexture(int textureID) {
		mSurfaceTextureLock.lock();
		mSurfaceTexture = new SurfaceTexture(textureID);
		mSurfaceTextureLock.unlock();
		return true;
	}

	/**
	 * Prepares the file; when prepared the player waits PAUSED at the seek position, and the
	 * renderer starts it.
	 */
	public boolean load(String path, boolean playOnTexture, int seekPosition) {
		boolean result = false;
		mMediaPlayerLock.lock();
		// Takes the player lock and then the texture lock; no other method holds both at once.
		mSurfaceTextureLock.lock();
		// Accepted only after unload or a failure. A player that is PAUSED or PLAYING must be
		// unloaded before it can be loaded again.
		if (mCurrentState == MEDIA_STATE.NOT_READY || mCurrentState == MEDIA_STATE.ERROR) {
			try {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnErrorListener(this);
				// With playOnTexture false or no texture set up, no surface is attached and
				// isPlayableOnTexture stays false.
				if (playOnTexture && mSurfaceTexture != null) {
					mMediaPlayer.setSurface(new Surface(mSurfaceTexture));
					mIsPlayableOnTexture = true;
				}
				mSeekPosition = seekPosition;
				// prepareAsync returns at once, so true means preparation has started, not that
				// the file is ready.
				mMediaPlayer.prepareAsync();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				mCurrentState = MEDIA_STATE.ERROR;
			}
		}
		mSurfaceTextureLock.unlock();
		mMediaPlayerLock.unlock();
		return result;
	}

	public boolean unload() {
		mMediaPlayerLock.lock();
		if (mMediaPlayer != null) {
			try {
				// stop can throw in states where it is not allowed, for example while still
				// preparing; catching it lets release still run.
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mIsPlayableOnTexture = false;
		// Resetting to NOT_READY is what lets load accept a new file.
		mCurrentState = MEDIA_STATE.NOT_READY;
		mMediaPlayerLock.unlock();
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayerLock.lock();
		if (mMediaPlayer != null) {
			// Seeks but does not start; the player waits PAUSED until play is called.
			mMediaPlayer.seekTo(mSeekPosition);
			mCurrentState = MEDIA_STATE.PAUSED;
		}
		mMediaPlayerLock.unlock();
		// Runs after the lock is released, and runs even if the player was unloaded in the
		// meantime.
		if (onPreparedListner != null) {
			onPreparedListner.onPrepared();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// play accepts REACHED_END, so playback can start again from the end state.
		mCurrentState = MEDIA_STATE.REACHED_END;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mCurrentState = MEDIA_STATE.ERROR;
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// afterwards.
		return true;
	}

	public MEDIA_STATE getStatus() {
		return mCurrentState;
	}

	public int getVideoWidth() {
		return mMediaPlayer == null ? -1 : mMediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mMediaPlayer == null ? -1 : mMediaPlayer.getVideoHeight();
	}

	public boolean isPlayableOnTexture() {
		return mIsPlayableOnTexture;
	}

	/** Plays from the given millisecond position, or from where it is with -1 */
	public boolean play(int seekPosition) {
		boolean result = false;
		mMediaPlayerLock.lock();
		if (mMediaPlayer != null && mCurrentState != MEDIA_STATE.NOT_READY
				&& mCurrentState != MEDIA_STATE.ERROR) {
			// For example, play(0) restarts from the beginning, while play(-1) resumes from where
			// the player stopped.
			if (seekPosition != -1) {
				mMediaPlayer.seekTo(seekPosition);
			}
			mMediaPlayer.start();
			mCurrentState = MEDIA_STATE.PLAYING;
			result = true;
		}
		mMediaPlayerLock.unlock();
		return result;
	}

	public boolean pause() {
		boolean result = false;
		mMediaPlayerLock.lock();
		// Only a PLAYING player can be paused; in any other state this returns false.
		if (mMediaPlayer != null && mCurrentState == MEDIA_STATE.PLAYING) {
			mMediaPlayer.pause();
			mCurrentState = MEDIA_STATE.PAUSED;
			result = true;
		}
		mMediaPlayerLock.unlock();
		return result;
	}

	/** GL thread: latches the newest video frame into the texture */
	public void updateVideoData() {
		mSurfaceTextureLock.lock();
		if (mSurfaceTexture != null) {
			// updateTexImage must run on the thread whose GL context owns the texture.
			mSurfaceTexture.updateTexImage();
		}
		mSurfaceTextureLock.unlock();
	}

	/**
	 * mtx needs room for 16 floats; it is left unchanged when there is no texture.
	 */
	public void getSurfaceTextureTransformMatrix(float[] mtx) {
		mSurfaceTextureLock.lock();
		if (mSurfaceTexture != null) {
			mSurfaceTexture.getTransformMatrix(mtx);
		}
		mSurfaceTextureLock.unlock();
	}
}
