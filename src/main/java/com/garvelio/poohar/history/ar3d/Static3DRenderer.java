package com.garvelio.poohar.history.ar3d;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.garvelio.poohar.ar3d.RenderModel;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.TextureUtil;
import com.lorberen.ar.jni.ScanJni;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the history 3D screen: once a model is set and initStatic3D called, the next frames
 * hand it to the native 3D renderer in ScanRenderer's steps (init, geometry, textures), then draw
 * it every frame.
 */
public class Static3DRenderer implements GLSurfaceView.Renderer {

    public static final int STATE_INIT_STATIC3D = 8;
    public static final int STATE_INIT_STATIC3D_PARAMS = 9;
    public static final int STATE_LOAD_STATIC3D_TEXTURE = 10;
    public static final int STATE_SHOW_STATIC3D = 11;

    /** Screen density, set by the activity; turns drag pixels into degrees. */
    public float density;

    /** The state of the native render; 0 draws an empty frame. */
    public volatile int rendererState;

    private Context context;
    private RenderModel renderModel;
    private int[] viewport = new int[4];

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRenderModel(RenderModel renderModel) {
        this.renderModel = renderModel;
    }

    /** Called on the UI thread; the GL thread starts the native init at its next frame. */
    public void initStatic3D() {
        // Written on the UI thread and read by the GL thread; renderModel must be set and executed
        // before this.
        rendererState = STATE_INIT_STATIC3D;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // setContext must be called before the surface is created, or this throws.
        ScanJni.onSurfaceCreated(TextureUtil.loadTextureFromApk("play.png", context.getAssets()));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        ScanJni.onSurfaceChanged(width, height);
        // Kept for renderStatic3D, which draws into the whole surface.
        viewport = new int[]{0, 0, width, height};
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        switch (rendererState) {
            case STATE_INIT_STATIC3D:
                // One step per frame: init, then geometry, then textures, then a draw on every
                // frame after.
                ScanJni.initStatic3D();
                rendererState = STATE_INIT_STATIC3D_PARAMS;
                break;
            case STATE_INIT_STATIC3D_PARAMS:
                // Reads the buffers RenderModel.execute built; they must exist by this frame.
                ScanJni.initStatic3DParams(renderModel.mLongestAxisLength, renderModel.mVerticesBuffer,
                        renderModel.mNormalsBuffer, renderModel.mTexCoordsBuffer);
                rendererState = STATE_LOAD_STATIC3D_TEXTURE;
                break;
            case STATE_LOAD_STATIC3D_TEXTURE:
                ScanJni.updateDeviceInfo(DeviceUtil.isPortrait(context)
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Clears this frame, as the model is first drawn on the next.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                renderModel.loadTexturesJni();
                rendererState = STATE_SHOW_STATIC3D;
                break;
            case STATE_SHOW_STATIC3D:
                ScanJni.renderStatic3D(viewport);
                break;
            default:
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                break;
        }
    }

    /** As ScanRenderer.rotate: 100px at density 2 turns the model 25 degrees. */
    public void rotate(float deltaX, float deltaY) {
        // density must be set before the first drag; at 0 the angles become infinite.
        ScanJni.rotateStatic3D(deltaX / density / 2F, deltaY / density / 2F);
    }
}
