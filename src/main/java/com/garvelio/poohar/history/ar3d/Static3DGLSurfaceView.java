/*
 * Turns touch gestures into calls on the native static 3D renderer. The constructor asks for an
 * OpenGL ES 2.0 context with 8-bit RGBA and a 16-bit depth buffer, and setRenderer keeps the
 * Static3DRenderer it is given. onTouchEvent tracks one mode per gesture: one-finger drags send
 * step-by-step pixel deltas to the renderer's rotate, a second finger switches to zoom, and
 * lifting any finger stops both until the next first touch.
 */
package com.garvelio.poohar.history.ar3d;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garvelio.poohar.util.MotionEventUtil;
import com.lorberen.ar.jni.ScanJni;

/**
 * The history 3D screen's GL view: one finger turns the model, two fingers zoom it, as
 * ScanGLSurfaceView does for a 3D content.
 */
public class Static3DGLSurfaceView extends GLSurfaceView {

    private final int NONE = 0;
    private final int ROTE = 1;
    private final int ZOOM = 2;

    /**
     * NONE (0) until the first touch.
     */
    private int mode;
    private PointF startPoint = new PointF();
    private float oldDistance;
    private Static3DRenderer renderer;

    public Static3DGLSurfaceView(Context context) {
        this(context, null);
    }

    public Static3DGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // Any renderer that is not a Static3DRenderer fails this cast after it has already been
        // set on the view.
        this.renderer = (Static3DRenderer) renderer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = ROTE;
                startPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // pinch scaling is measured from the distance when the second finger went down
                oldDistance = MotionEventUtil.getDistance(event);
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ROTE) {
                    // The delta since the previous move, since startPoint is reset after it; moves
                    // of 10px and then 5px to the right give rotate(10,0) and rotate(5,0).
                    renderer.rotate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    startPoint.set(event.getX(), event.getY());
                } else if (mode == ZOOM) {
                    // The total change since the pinch began, since oldDistance is not updated;
                    // e.g. a start of 200px and 260px now sends 60.
                    ScanJni.scaleStatic3D(MotionEventUtil.getDistance(event) - oldDistance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            default:
                break;
        }
        // Every event is consumed, so MOVE and UP events keep arriving for this gesture.
        return true;
    }
}
