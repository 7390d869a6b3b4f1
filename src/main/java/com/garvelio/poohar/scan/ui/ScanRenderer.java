package com.garvelio.poohar.scan.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Message;

import com.garvelio.poohar.ar3d.RenderModel;
import com.garvelio.poohar.scan.ARSession;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.scan.VideoPlayerHelper;
import com.garvelio.poohar.scan.handler.ScanHandler;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.TextureUtil;
import com.lorberen.ar.jni.ScanJni;
import com.lorberen.ar.jni.entity.Texture;
import com.vuforia.ObjectTracker;
import com.vuforia.Renderer;
import com.vuforia.TargetFinder;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Renderer for the scan GLSurfaceView.*/
public class ScanRenderer implements GLSurfaceView.Renderer {

	/** Keep track of the rederer state*/
	public static final int STATE_INIT_VIDEO = 1;
	public static final int STATE_SHOW_VIDEO = 2;
	public static final int STATE_DEINIT_VIDEO = 3;

	public static final int STATE_INIT_IMAGE = 4;
	public static final int STATE_LOAD_IMAGE = 5;
	public static final int STATE_SHOW_IMAGE = 6;
	public static final int STATE_DEINIT_IMAGE = 7;

	public static final int STATE_INIT_STATIC3D=8;
	public static final int STATE_INIT_STATIC3D_PARAMS = 9;
	public static final int STATE_LOAD_STATIC3D_TEXTURE = 10;
	public static final int STATE_SHOW_STATIC3D=11;
	public static final int STATE_DEINIT_STATIC3D=12;

	public static final int STATE_INIT_PLURAL_IMAGE = 13;
	public static final int STATE_LOAD_PLURAL_IMAGE = 14;
	public static final int STATE_SHOW_PLURAL_IMAGE = 15;
	public static final int STATE_DEINIT_PLURAL_IMAGE = 16;

	/** Waiting after an init until the next state is set*/
	public static final int STATE_IDLE = 1000;

	/** AR implementation class*/
	public ARSession arSession;

	/** Video player helper*/
	public VideoPlayerHelper videoPlayerHelper;

	/** Parent context*/
	private ScanActivity activity;

	/** Screen Density*/
	private float density;

	/** Static 3D model*/
	public RenderModel renderModel;

	/** The transformation matrix for the video texture*/
	private float[] videoTexCoordTransformMatrix;

	/** Image to show*/
	private Bitmap bitmap;

    private ArrayList<Bitmap> trackingImages;

	/** Whether the video is transparent, passed to the native video init*/
	private int isVideoTransparent;

	/** The state of the native render*/
	public int rendererState;

	public boolean isLoadingAro;

	/** Whether frames are rendered*/
	private boolean isActive;

	private Texture playBtnTexture;

	/** Deal with targetFinder UI state*/
	public ScanHandler scanHandler;

	/** Static 3D rotate offset*/
	public float deltaX = 0;
	public float deltaY = 0;

	/**
	 * Loads the play button texture from the assets here, before any GL surface exists; it is
	 * handed to native code in onSurfaceCreated.
	 */
	public ScanRenderer(ScanActivity activity) {
		this.activity = activity;
		density = DeviceUtil.getDensity(activity);

		playBtnTexture = TextureUtil.loadTextureFromApk("play.png", activity.getAssets());
		isActive = true;

		// Create transformation matrix for video texture
		videoTexCoordTransformMatrix = new float[16];
	}

	// Native video texture ID
	public int getVideoTextureID() {
		return ScanJni.getVideoTextureID();
	}

	// Called when the surface is created or recreated.
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Initialize native rendering with the play button texture
		ScanJni.onSurfaceCreated(playBtnTexture);

		// Initialize the state of vuforia
		Vuforia.onSurfaceCreated();
	}

	// Called when the surface changed size.
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Updated surface with width and height
		ScanJni.onSurfaceChanged(width, height);

		// Pushing to the vuforia of any change in size of surface to take effect
		Vuforia.onSurfaceChanged(width, height);
	}

	// Called to draw the current frame.
	@Override
	public void onDrawFrame(GL10 gl) {
		// While inactive nothing is drawn, not even the camera background.
		if (!isActive) return;

		// Configure the video background
		arSession.configureVideoBackground();

		// Dispatch on the renderer state
		switch (rendererState) {
			//播放视频
			case STATE_INIT_VIDEO:
				initVideo();
				break;

			case STATE_SHOW_VIDEO:
				showVideo();
				break;

			case STATE_DEINIT_VIDEO:
				deinitVideo();
				break;

				//显示图片
			case STATE_INIT_IMAGE:
				initImage();
				break;

			case STATE_LOAD_IMAGE:
				loadImage();
				break;

			case STATE_SHOW_IMAGE:
				showImage();
				break;

			case STATE_DEINIT_IMAGE:
				deinitImage();
				break;

			//显示3d
			case STATE_INIT_STATIC3D:
				initStatic3D();
				break;

			case STATE_INIT_STATIC3D_PARAMS:
				initStatic3DParams();
				break;

			case STATE_LOAD_STATIC3D_TEXTURE:
				loadStatic3DTexture();
				break;

			case STATE_SHOW_STATIC3D:
				showStatic3D();
				break;

			case STATE_DEINIT_STATIC3D:
				deinitStatic3D();
				break;

			//显示多张图片
			case STATE_INIT_PLURAL_IMAGE:
				initPluralImage();
				break;

			case STATE_LOAD_PLURAL_IMAGE:
				loadPluralImage();
				break;

			case STATE_SHOW_PLURAL_IMAGE:
				showPluralImage();
				break;

			case STATE_DEINIT_PLURAL_IMAGE:
				deinitPluralImage();
				break;

			default:
				ScanJni.renderNormalFrame();
				break;
		}

		// Render the scan status bar
		renderScanStatusBar();

		// The video branches differ only in pause types 1/4 and 2: with a target tracked, a
		// playing video is paused; with none, only the play button is shown.
		if (!ScanJni.isTracking()) {
			if (6 == activity.state) {
				if (activity.videoPausedType==0) {
					ScanJni.hidePlayBtn();
					// State: PAUSED, this state can be reached by removing the tracks when playing
					if (videoPlayerHelper != null && videoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PAUSED) {
						videoPlayerHelper.play(-1);
					}
				}else if (activity.videoPausedType==1  || activity.videoPausedType==4) {
					ScanJni.showPlayBtn();
				}

			}
		} else {
			if (6 == activity.state) {
				if (activity.videoPausedType==0) {
					ScanJni.hidePlayBtn();
					// State: PAUSED, this state can be reached by removing the tracks when playing
					if (videoPlayerHelper != null && videoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PAUSED) {
						videoPlayerHelper.play(-1);
					}
				} else if (activity.videoPausedType==1 || activity.videoPausedType==4) {
					ScanJni.showPlayBtn();
					// State: PLAYING
					if (videoPlayerHelper != null && videoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
						videoPlayerHelper.pause();
					}
				} else if (activity.videoPausedType==2) {
					ScanJni.hidePlayBtn();
					// State: PLAYING
					if (videoPlayerHelper != null && videoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
						videoPlayerHelper.pause();
					}
				}

			}
		}

		// Take snapshot the opengl view
		if (7 == activity.state) {
			// Video pause
			if (videoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PAUSED) {
				activity.videoPausedType = 3;
			} else if (videoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
				videoPlayerHelper.pause();
				activity.videoPausedType = 2;
			}
			Point point = activity.screenSize;
			int bpp = 32;
			// Four bytes per pixel for RGBA. For example, 1080x1920 gives 8,294,400 bytes for each
			// snapshot.
			int size = point.x * point.y * bpp / 8;
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size);
			// Reads the whole screen size from the framebuffer, so activity.screenSize has to
			// match the surface size or the read is clipped.
			GLES20.glReadPixels(0, 0, point.x, point.y, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, byteBuffer);
			activity.saveSnapshot(byteBuffer, activity.snapshotDegree);
		}
	}

	// Notify the handler whether the target finder is requesting
	private void renderScanStatusBar() {
		// State 3 is scanning. Message 0 means the cloud TargetFinder is requesting and 1 means
		// idle; one message is sent every frame.
		if (3 == activity.state) {
			TrackerManager trackerManager = TrackerManager.getInstance();

			ObjectTracker tracker = (ObjectTracker) trackerManager.getTracker(ObjectTracker.getClassType());
			if (null != tracker) {
				TargetFinder targetFinder = tracker.getTargetFinder();
				if (targetFinder.isRequesting()) {
					Message msg = Message.obtain();
					msg.what = 0;
					scanHandler.sendMessage(msg);

				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					scanHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 初始化并播放视频
	 * @param isTranparent 是否透明
	 */
	public void startInitVideo(int isTranparent) {
		this.isVideoTransparent = isTranparent;
		rendererState = STATE_INIT_VIDEO;
	}

	/**
	 * isLoadingAro lets the init run only once per load; while it stays true, any later init
	 * request keeps its state without running again.
	 */
	private void initVideo() {
		if (!isLoadingAro) {
			isLoadingAro = true;
			// Initialize the video in native code
			ScanJni.initVideo(isVideoTransparent, activity.scanOrientationEventListener.orientation);

			// Notify that the video is ready
			scanHandler.sendEmptyMessage(7);

			// Stays idle until the handler that got message 7 calls startShowVideo.
			rendererState = ScanRenderer.STATE_IDLE;
		}
	}

	public void startShowVideo() {
		rendererState = STATE_SHOW_VIDEO;
	}

	// Loading the video on texture,
	// And showing it on the screen
	private void showVideo() {
		loadVideoData();

		// Show and update the video frame on the texture
		ScanJni.renderTrackingVideo(arSession.getmViewport());
	}

	public void startDeinitVideo() {
		rendererState = STATE_DEINIT_VIDEO;
	}

	private void deinitVideo() {

		ScanJni.deinitVideo();
		// 0 matches no state, so later frames draw only the normal camera frame.
		rendererState = 0;
	}

	public void startInitImage() {
		rendererState = STATE_INIT_IMAGE;
	}

	private void initImage() {
		if (!isLoadingAro) {
			isLoadingAro = true;
			ScanJni.initImage();
			scanHandler.sendEmptyMessage(8);
			rendererState = ScanRenderer.STATE_IDLE;
		}
	}

	public void startLoadImage(Bitmap bmp) {
		bitmap = bmp;
		rendererState = STATE_LOAD_IMAGE;
	}

	/**
	 * 加载图片
	 */
	private void loadImage() {
		// Orientation is sent before the texture upload so the image is laid out for the current
		// rotation.
		ScanJni.updateDeviceInfo(activity.scanOrientationEventListener.orientation);
		// A null bitmap still goes to STATE_SHOW_IMAGE, but with no texture set.
		if (bitmap != null) {
			int textureID = TextureUtil.loadTexture(bitmap);
			ScanJni.setImageTextureInfo(textureID, bitmap.getWidth(), bitmap.getHeight());
		}
		rendererState = STATE_SHOW_IMAGE;
	}

	private void showImage() {
		ScanJni.renderTrackingImage(arSession.getmViewport());
	}

	public void startDeinitImage() {
		rendererState = STATE_DEINIT_IMAGE;
	}

	private void deinitImage() {
		ScanJni.deinitImage();
		rendererState = 0;
	}

	public void startInitStatic3D() {
		rendererState = STATE_INIT_STATIC3D;
	}

	private void initStatic3D() {
		ScanJni.initStatic3D();
		rendererState = STATE_INIT_STATIC3D_PARAMS;
	}

	// Pass the model geometry to native code
	private void initStatic3DParams() {
		ScanJni.initStatic3DParams(renderModel.mLongestAxisLength, renderModel.mVerticesBuffer, renderModel.mNormalsBuffer, renderModel.mTexCoordsBuffer);
		rendererState = STATE_LOAD_STATIC3D_TEXTURE;
	}

	// Loading the texture
	private void loadStatic3DTexture() {
		ScanJni.updateDeviceInfo(activity.scanOrientationEventListener.orientation);
		// Clear the color and depth buffers
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		Renderer renderer = Renderer.getInstance();
		renderer.begin();
		renderer.drawVideoBackground();

		// Loading the model textures
		renderModel.loadTexturesJni();
		renderer.end();

		rendererState = STATE_SHOW_STATIC3D;
	}

	// Showing the loaded texture
	private void showStatic3D() {
		ScanJni.renderStatic3D(arSession.getmViewport());
	}

	public void startDeinitStatic3D() {
		rendererState = STATE_DEINIT_STATIC3D;
	}

	private void deinitStatic3D() {

		ScanJni.deinitStatic3D();
		rendererState = 0;
	}


	public void startInitPluralImage() {
		rendererState = STATE_INIT_PLURAL_IMAGE;
	}

	private void initPluralImage() {
		if (!isLoadingAro) {
			isLoadingAro = true;
			ScanJni.initPluralImage();
			scanHandler.sendEmptyMessage(9);
			rendererState = ScanRenderer.STATE_IDLE;
		}
	}

	public void startLoadPluralImage(ArrayList<Bitmap> trackingImages) {
        this.trackingImages = trackingImages;
		rendererState = STATE_LOAD_PLURAL_IMAGE;
	}

	/**
	 * 加载图片
	 */
	private void loadPluralImage() {
		ScanJni.updateDeviceInfo(activity.scanOrientationEventListener.orientation);
        // Null bitmaps are skipped, so native code gets fewer textures than the list has entries.
        for (int i=0;i<trackingImages.size();i++){
            Bitmap mTrackingImage =trackingImages.get(i);
            if (mTrackingImage != null) {

                int width = mTrackingImage.getWidth();
                int height = mTrackingImage.getHeight();

                int textureID = TextureUtil.loadTexture(mTrackingImage);
                ScanJni.setPluralImageTextureInfo(textureID,width, height);
            }
        }

		rendererState = STATE_SHOW_PLURAL_IMAGE;
	}

	private void showPluralImage() {
		ScanJni.renderTrackingPluralImage(arSession.getmViewport());
	}

	public void startDeinitPluralImage() {
		rendererState = STATE_DEINIT_PLURAL_IMAGE;
	}

	private void deinitPluralImage() {
		ScanJni.deinitPluralImage();
		rendererState = 0;
	}

	/**
	 * 加载视频数据
	 */
	private void loadVideoData() {
		if (videoPlayerHelper != null) {
			if (videoPlayerHelper.isPlayableOnTexture()) {
				// Update the video texture with the contents of the current frame
				if (videoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
					videoPlayerHelper.updateVideoData();
				}

				// Get the transform matrix of the video surface texture
				videoPlayerHelper.getSurfaceTextureTransformMatrix(videoTexCoordTransformMatrix);

				// Pass the video texture transform to the native renderer
				ScanJni.updateVideoTexCoordTransformMatrix(videoTexCoordTransformMatrix);
			}

			// Report the current playing state to the native code, so it can get this state on the renderer thread
			ScanJni.setVideoStatus(videoPlayerHelper.getStatus().getNumericType());
		}
	}

	/**
	 * Dividing by density and 2 turns pixels into degrees. For example, 100px at density 2 gives
	 * 25.
	 */
	public void rotate(float deltaX, float deltaY) {
		// Ratio
		deltaX = deltaX / density / 2F;
		deltaY = deltaY / density / 2F;
		this.deltaX += deltaX;
		this.deltaY += deltaY;
		ScanJni.rotateStatic3D(deltaX, deltaY);
	}

	/**
	 * 判断是否允许关闭加载aro，rendererState==STATE_INIT_IMAGE时不允许
	 * @return true是可以关闭，反之亦然
	 */
	public boolean isCloseDownloadAroEnable(){
		// Closing is blocked only while the state is STATE_INIT_IMAGE; after initImage runs, the
		// state is already STATE_IDLE.
		return rendererState!=STATE_INIT_IMAGE;
	}

}
