package com.garvelio.poohar.scan.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.garvelio.poohar.scan.ARSession;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.scan.ScanDialogSession;
import com.garvelio.poohar.scan.ScanOrientationEventListener;
import com.garvelio.poohar.scan.VideoPlayerHelper;
import com.garvelio.poohar.util.MotionEventUtil;
import com.lorberen.ar.jni.ScanJni;
import com.vuforia.Vuforia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * GL surface for the scan screen; routes touches by the activity's aroInfo type ("100" video, "4"
 * image, "6" static 3D) and keeps a small NONE/ROTE/ZOOM mode for the 3D gestures.
 */
public class ScanGLSurfaceView extends GLSurfaceView {

	/** Parent activity */
	public ScanActivity activity;

	/** Vuforia implement class */
	public ARSession arSession;

	/** ScanGLSurfaceView renderer */
	private ScanRenderer scanRenderer;

	/** Handle the orientation event */
	public ScanOrientationEventListener scanOrientationEventListener;

	/** Display the alert dialog */
	public ScanDialogSession scanDialogSession;

	/** Render the video, play control as well as media state */
	public VideoPlayerHelper videoPlayerHelper;

	// Screen touch modes
	private final int NONE = 0;
	private final int ROTE = 1;
	private final int ZOOM = 2;

	// Mode flag
	private int mode;

	// Start point
	private PointF startPoint;

	// Distance between the two fingers when the second finger went down
	private float oldDistance;

	public ScanGLSurfaceView(Context context) {
		super(context);

		// Whether Vuforia requires a translucent surface
		boolean translucent = Vuforia.requiresAlpha();

		// Initialize the GLView with proper flags
		init(translucent, 16, 0);
	}

	/**
	 * The AttributeSet is not passed to super, so XML attributes on this view have no effect;
	 * setup matches the one-argument constructor.
	 */
	public ScanGLSurfaceView(Context context, AttributeSet attribute) {
		super(context);

		// Whether Vuforia requires a translucent surface
		boolean translucent = Vuforia.requiresAlpha();

		// Initialize the GLView with proper flags
		init(translucent, 16, 0);
	}

	/**
	 * The renderer must be a ScanRenderer, otherwise the cast throws ClassCastException;
	 * onActionMove reads its rendererState and calls rotate on it.
	 */
	@Override
	public void setRenderer(GLSurfaceView.Renderer renderer) {
		super.setRenderer(renderer);
		scanRenderer = (ScanRenderer) renderer;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}

	public void onStart() {
		this.setVisibility(VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		this.setVisibility(GONE);
	}

	/**
	 * Init the Params : set up the surface format and the EGL context and config.
	 */
	public void init(boolean translucent, int depthSize, int stencilSize) {
		// Setup the surface to be translucent if needed.
		if (translucent) this.getHolder().setFormat(PixelFormat.TRANSLUCENT);

		// Context factory and config chooser must be set before setRenderer, because GLSurfaceView
		// rejects them once the renderer is set.
		setEGLContextFactory(new ContextFactory());
		// A translucent surface needs 8 bits of alpha (RGBA8888); an opaque one uses RGB565 with
		// no alpha.
		setEGLConfigChooser(translucent ? new ConfigChooser(8, 8, 8, 8, depthSize, stencilSize) : new ConfigChooser(5, 6, 5, 0, depthSize, stencilSize));

		startPoint = new PointF();
	}

	/**
	 * Respond to the touch screen event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				//手指按下
				onActionDown(event);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				//当屏幕上已经有按下的点的时候，再有手指按下
				onPointerDown(event);
				break;

			case MotionEvent.ACTION_MOVE:
				//手指移动
				onActionMove(event);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				//当屏幕上有多个点被按下，松开一个手指
				onPointerUp(event);
				break;

			case MotionEvent.ACTION_UP:
				//手指松开
				onActionUp(event);
				break;
			default:
				break;

		}
		// Always consumes the event, so ACTION_MOVE and the UP events keep arriving after
		// ACTION_DOWN.
		return true;
	}

	/**
	 * 手指按下，按aro类型分别处理
	 * @param event 事件
	 */
	private void onActionDown(MotionEvent event){
		if(activity.aroInfo==null){
			return;
		}


		// Video taps count only while activity.state is 6; in any other state a tap on a video
		// target does nothing.
		if (TextUtils.equals("100", activity.aroInfo.aroType) && activity.state == 6) {//当前为视频
			onActionDownVideo(event);
		} else if (TextUtils.equals("4", activity.aroInfo.aroType)) {
			onActionDownImage(event);
		} else if (TextUtils.equals("6", activity.aroInfo.aroType)) {
			onActionDownStatic3D(event);
		}
	}

	/**
	 * 1.触屏时
	 *  2.设置播放暂停
	 * @param event 事件
	 */
	private void onActionDownVideo(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Only taps that land inside the tracked target toggle playback.
		boolean isTap = ScanJni.isTapOnScreenInsideTarget(x, y);
		if (!isTap) {
			return;
		}

		// State: PAUSED
		if (videoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PAUSED) {
			// For pause types 1 and 4 the type is reset to 0, which lets the renderer stop showing
			// the play button; the extra play(-1) call repeats the resume below.
			if (activity.videoPausedType == 1 || activity.videoPausedType == 4) {
				videoPlayerHelper.play(-1);
				activity.videoPausedType = 0;
			}

			// Resume playing from the last position
			videoPlayerHelper.play(-1);
			return;
		}

		// State: PLAYING
		if (videoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
			videoPlayerHelper.pause();
			// Type 1 marks a pause by the user, which the renderer keeps and shows the play button
			// for.
			activity.videoPausedType = 1;
		}
	}

	/**
	 * 1.触屏时
	 * 2.记录起始触屏位置点
	 * @param event 事件
	 */
	private void onActionDownImage(MotionEvent event) {
		// Image moves are reported as deltas from this point, so it has to be reset on every DOWN;
		// a stale point would make the first move jump.
		startPoint.set(event.getX(), event.getY());
	}

	/**
	 * 1.触屏时
	 * 2.记录起始触屏位置点
	 * @param event 事件
	 */
	private void onActionDownStatic3D(MotionEvent event) {
		// A single finger starts rotation; a second finger later switches the mode to ZOOM in
		// onPointerDown.
		mode = ROTE;
		startPoint.set(event.getX(), event.getY());
	}

	/**
	 * 手指松开(修改状态标志）
	 * @param event 事件
	 */
	private void onActionUp(MotionEvent event){
		if(activity.aroInfo==null){
			return;
		}

		if(TextUtils.equals("6", activity.aroInfo.aroType)){
			if(mode==ROTE) {
				mode = NONE;
			}
		} else if (TextUtils.equals("4", activity.aroInfo.aroType)) {
			ScanJni.onActionUp();
		}
	}

	/**
	 * 1.当屏幕上已经有按下的点的时候，再有手指按下(修改状态标志），记录此时两手指按下的距离oldDistance
	 * 2.只有静态3D才有放大缩小功能
	 * @param event 事件
	 */
	private void onPointerDown(MotionEvent event){
		if(activity.aroInfo==null||!TextUtils.equals("6", activity.aroInfo.aroType)){
			return;
		}

		// The base distance for pinch scaling; each move sends newDistance minus this value.
		oldDistance = MotionEventUtil.getDistance(event);
		mode = ZOOM;
	}

	/**
	 * 1.当屏幕上有多个点被按下，松开一个手指(修改状态标志)
	 * 2.只有静态3D才有放大缩小功能
	 * @param event 事件
	 */
	private void onPointerUp(MotionEvent event){
		if(activity.aroInfo==null||!TextUtils.equals("6", activity.aroInfo.aroType)){
			return;
		}

		// Lifting one of two fingers ends zoom but does not go back to ROTE, so the remaining
		// finger does not rotate until a new DOWN.
		if(mode==ZOOM){
			mode=NONE;
		}
	}

	/**
	 * 不同的场景，做不同的操作
	 * （1）如果为多张图片，则移动图片
	 * （2）如果为静态3D，则做旋转和缩放
	 * @param event 事件
	 */
	private void onActionMove(MotionEvent event){
		if(activity.aroInfo==null){
			return;
		}

		// Image drags are forwarded only after the plural images are shown; earlier moves are
		// dropped.
		if(TextUtils.equals("4", activity.aroInfo.aroType)&&scanRenderer.rendererState==ScanRenderer.STATE_SHOW_PLURAL_IMAGE){
			// Calculate move distance
			float deltaX = event.getX() - startPoint.x;
			float deltaY = event.getY() - startPoint.y;

			ScanJni.onActionMove(deltaX, deltaY);

			// The start point moves to the current point, so each call sends only the movement
			// since the last event, not the total.
			startPoint.x = event.getX();
			startPoint.y = event.getY();

		}else if(TextUtils.equals("6", activity.aroInfo.aroType)){

			if(mode== ROTE){

				// Calculate move distance, mapped by the current orientation
				float deltaX=0;
				float deltaY=0;
				// Screen axes are remapped by orientation code so the drag turns the model the
				// same way it looks on screen. For example, in landscape a drag of +10 in y gives
				// deltaX +10.
				switch (scanOrientationEventListener.orientation){
					case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
						deltaX = event.getY() - startPoint.y;
						deltaY = -event.getX() + startPoint.x;
						break;
					case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
						deltaX = -event.getY() + startPoint.y;
						deltaY = event.getX() - startPoint.x;
						break;
					case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
						deltaX = -event.getX() + startPoint.x;
						deltaY = -event.getY() + startPoint.y;
						break;
					case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
						deltaX = event.getX() - startPoint.x;
						deltaY = event.getY() - startPoint.y;
						break;
					default:
						deltaX = event.getX() - startPoint.x;
						deltaY = event.getY() - startPoint.y;
						break;
				}

				scanRenderer.rotate(deltaX, deltaY);
				startPoint.x = event.getX();
				startPoint.y = event.getY();

			}else if(mode==ZOOM){

				float newDistance = MotionEventUtil.getDistance(event);

				// Both branches call requestRender, so the threshold only causes an extra request.
				if (newDistance > 10) {
					requestRender();
				}
				// The difference is measured from the distance when the second finger went down,
				// so it grows during the pinch instead of adding up per event.
				ScanJni.scaleStatic3D(newDistance - oldDistance);
				requestRender();
			}
		}
	}

	// Initialize params
	public void initParams() {
		// Resets the gesture mode, for example between AR objects.
		mode = NONE;
	}

	/** Makes an OpenGL ES 2.0 context */
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
		private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			int[] attribList = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribList);
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	/** Chooses an ES 2.0 config with exactly the given colour sizes and at least the depth and stencil */
	private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
		private static final int EGL_OPENGL_ES2_BIT = 4;
		private int mRedSize, mGreenSize, mBlueSize, mAlphaSize, mDepthSize, mStencilSize;

		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
			mRedSize = r;
			mGreenSize = g;
			mBlueSize = b;
			mAlphaSize = a;
			mDepthSize = depth;
			mStencilSize = stencil;
		}

		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			int[] attribList = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
			int[] numConfigs = new int[1];
			egl.eglChooseConfig(display, attribList, null, 0, numConfigs);
			EGLConfig[] configs = new EGLConfig[numConfigs[0]];
			egl.eglChooseConfig(display, attribList, configs, numConfigs[0], numConfigs);
			for (EGLConfig config : configs) {
				if (getValue(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= mDepthSize
						&& getValue(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= mStencilSize
						&& getValue(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
						&& getValue(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
						&& getValue(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
						&& getValue(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize) {
					return config;
				}
			}
			return null;
		}

		private int getValue(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
			int[] value = new int[1];
			return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
		}
	}
}
