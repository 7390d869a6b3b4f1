/*
 * Shows an image file fitted to the screen and centered, and lets the user drag it, pinch-zoom it
 * and double-tap it, all by editing one image Matrix. The host must call setActivity and
 * setImageFilePath, then init, before it forwards any touch callback, because init creates the
 * matrix those handlers use. The touch handlers share mode, savedMatrix, startPoint and midPoint.
 * A down or pointer-down event snapshots the matrix, each move rebuilds the matrix from that
 * snapshot, and an up event clamps the scale and translation. onConfigurationChanged refits the
 * image to new screen dimensions while keeping the user's zoom and offset.
 */
package com.garvelio.poohar.history.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.garvelio.poohar.util.BitmapUtil;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.MatrixUtil;
import com.garvelio.poohar.util.MotionEventUtil;

public class HistoryImageView extends ImageView {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Holds NONE, DRAG or ZOOM. onActionDown sets it to DRAG and onPointerDown to ZOOM, and the
     * matching up handler sets it back to NONE.
     */
    private int mode = NONE;

    private String imageFilePath;
    /**
     * Keeps the full decoded image so that onConfigurationChanged can refit it from the original
     * pixels instead of from an already scaled copy.
     */
    private Bitmap bitmap;

    /**
     * Holds the size of the screen-fitted bitmap before any matrix scaling; the translation clamp
     * multiplies these values by the current matrix scale.
     */
    private float imageWidth;
    private float imageHeight;
    private Matrix matrix;
    /**
     * Snapshot taken when a gesture starts; each move restarts from it, so offsets are measured
     * from the gesture start and do not accumulate.
     */
    private Matrix savedMatrix = new Matrix();
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float oldDistance;
    /**
     * The scale limits are relative to the screen-fitted bitmap, so 1.0 means fitted size and 2.0
     * means twice that.
     */
    private float minScale = 1.0f;
    private float maxScale = 2.0f;

    private float screenWidth;
    private float screenHeight;
    private Activity activity;

    public HistoryImageView(Context context) {
        super(context);
    }

    public HistoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public void init() {

        matrix = new Matrix();

        Point screenSize = DeviceUtil.getScreenSize(activity);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        // 1. 将图片文件以Bitmap对象读取到内存
        bitmap = BitmapFactory.decodeFile(imageFilePath);

        // 2. 根据屏幕尺寸和图片尺寸确定缩放后的图片
        Bitmap scaledBitmap = BitmapUtil.getScaledBitmapByScreen(bitmap, screenWidth, screenHeight);
        setImageBitmap(scaledBitmap);
        imageWidth = scaledBitmap.getWidth();
        imageHeight = scaledBitmap.getHeight();

        // 3. 根据图片尺寸和屏幕尺寸确定移动到居中位置的x轴y轴移动距离
        float dx = (screenWidth - imageWidth) / 2f;
        float dy = (screenHeight - imageHeight) / 2f;

        // Translate
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    public void onActionDown(MotionEvent event) {
        mode = DRAG;
        // Starts from the matrix the view is currently drawing.
        matrix.set(getImageMatrix());
        savedMatrix.set(matrix);
        startPoint.set(event.getX(), event.getY());
    }

    public void onActionMove(MotionEvent event) {
        if (mode == DRAG) { // 图片拖动
            matrix.set(savedMatrix);
            float dx = event.getX() - startPoint.x;
            float dy = event.getY() - startPoint.y;
            matrix.postTranslate(dx, dy);
            adjustTranslateScaleIfExceedLimit();
            setImageMatrix(matrix);
        } else if (mode == ZOOM) { // 图片缩放
            float newDistance = MotionEventUtil.getDistance(event);
            // The 10 px threshold skips pinches whose fingers are too close together. For example,
            // an oldDistance of 200 and a newDistance of 300 give a scale of 1.5 about midPoint.
            if (newDistance > 10f) {
                matrix.set(savedMatrix);
                float scale = newDistance / oldDistance; // 得到缩放倍数
                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                adjustPostScaleIfExceedLimit();
                setImageMatrix(matrix);
            }
        }
    }

    public void onActionUp(MotionEvent event) {
        if (mode == DRAG) {
            mode = NONE;
            adjustPostScaleIfExceedLimit();
            adjustTranslateScaleIfExceedLimit();
        }
        setImageMatrix(matrix);
    }

    public void onPointerDown(MotionEvent event) {
        mode = ZOOM;
        oldDistance = MotionEventUtil.getDistance(event);
        // When the fingers are 10 px or closer, savedMatrix and midPoint keep their earlier
        // values.
        if (oldDistance > 10f) {
            savedMatrix.set(matrix);
            midPoint = MotionEventUtil.getMidPoint(event);
        }
    }

    public void onPointerUp(MotionEvent event) {
        if (mode == ZOOM) {
            mode = NONE;
            adjustPostScaleIfExceedLimit();
            adjustTranslateScaleIfExceedLimit();
        }
        setImageMatrix(matrix);
    }

    /**
     * Rescales around the most recent pinch midPoint, even when this runs after a drag. For
     * example, a current scale of 2.5 with maxScale 2.0 post-scales by 0.8, which brings the scale
     * back to 2.0.
     */
    private void adjustPostScaleIfExceedLimit() {
        float currentScale = MatrixUtil.getScale(matrix);
        if (currentScale < minScale) { // 返回最小
            float scale = minScale / currentScale;
            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
        } else if (currentScale > maxScale) { // 返回最大
            float scale = maxScale / currentScale;
            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
        }
    }

    /**
     * Works on each axis separately. When the scaled image is larger than the screen, it stops the
     * translation at 0 and at minus the overflow. When the image is smaller, it centers the image.
     */
    private void adjustTranslateScaleIfExceedLimit() {
        float transX = 0f;
        float transY = 0f;
        float scaledImageWidth = imageWidth * MatrixUtil.getScale(matrix);
        float scaledImageHeight = imageHeight * MatrixUtil.getScale(matrix);
        boolean isImageWidthLargerThanDisplayWidth = scaledImageWidth > screenWidth;
        boolean isImageHeightLargerThanDisplayHeight = scaledImageHeight > screenHeight;
        if (isImageWidthLargerThanDisplayWidth) {
            if (0f < MatrixUtil.getTransX(matrix)) {
                transX = -MatrixUtil.getTransX(matrix);
            } else {
                float scrollableAreaWidth = scaledImageWidth - screenWidth;
                // For example, screen width 1080 and scaled width 1620 give an overflow of 540. A
                // transX of -700 then shifts by 160, ending at -540.
                if (MatrixUtil.getTransX(matrix) < -scrollableAreaWidth) {
                    transX = -scrollableAreaWidth - MatrixUtil.getTransX(matrix);
                }
            }
        } else {
            float moveableTransX = (screenWidth - scaledImageWidth) / 2f;
            transX = moveableTransX - MatrixUtil.getTransX(matrix);
        }
        if (isImageHeightLargerThanDisplayHeight) {
            if (0f < MatrixUtil.getTransY(matrix)) {
                transY = -MatrixUtil.getTransY(matrix);
            } else {
                float scrollableAreaHeight = scaledImageHeight - screenHeight;
                if (MatrixUtil.getTransY(matrix) < -scrollableAreaHeight) {
                    transY = -scrollableAreaHeight - MatrixUtil.getTransY(matrix);
                }
            }
        } else {
            float moveableTransY = (screenHeight - scaledImageHeight) / 2f;
            transY = moveableTransY - MatrixUtil.getTransY(matrix);
        }
        matrix.postTranslate(transX, transY);
    }

    public void onConfigurationChanged() {

        mode = NONE;
        float currentScale = MatrixUtil.getScale(matrix);
        float currentTransX = MatrixUtil.getTransX(matrix);
        float currentTransY = MatrixUtil.getTransY(matrix);

        Point screenSize = DeviceUtil.getScreenSize(activity);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        Bitmap scaledBitmap = BitmapUtil.getScaledBitmapByScreen(bitmap, screenWidth, screenHeight);
        setImageBitmap(scaledBitmap);

        imageWidth = scaledBitmap.getWidth();
        imageHeight = scaledBitmap.getHeight();

        float dx = (screenWidth - imageWidth) / 2f;
        float dy = (screenHeight - imageHeight) / 2f;

        // Rebuilds the matrix in a fixed order: reapply the old scale and clamp it, center the new
        // fitted size, add back the old offset, then clamp the offset to the new screen.
        matrix.reset();
        matrix.postScale(currentScale, currentScale);
        adjustPostScaleIfExceedLimit();
        matrix.postTranslate(dx, dy);
        matrix.postTranslate(currentTransX, currentTransY);
        adjustTranslateScaleIfExceedLimit();

        setImageMatrix(matrix);
    }

    /**
     * Below maxScale, zooms to maxScale about the tap point; otherwise returns to minScale. For
     * example, a scale of 1.0 post-scales by 2.0, and 2.0 post-scales by 0.5. The translation is
     * not clamped here.
     */
    public boolean onDoubleTap(MotionEvent e) {
        float currentScale = MatrixUtil.getScale(matrix);
        float x = e.getX();
        float y = e.getY();
        float scale;
        if (currentScale < maxScale) {
            scale = maxScale / currentScale;
        } else {
            scale = minScale / currentScale;
        }
        matrix.postScale(scale, scale, x, y);
        setImageMatrix(matrix);
        return false;
    }

    /**
     * Passes the decoded full bitmap to BitmapUtil.free. onConfigurationChanged rescales from this
     * field, so it relies on the field after any call here.
     */
    public void clear() {
        BitmapUtil.free(bitmap);
    }

}
