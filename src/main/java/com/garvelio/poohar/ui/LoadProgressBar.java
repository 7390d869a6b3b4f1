/*
 * Draws a loading indicator: a translucent grey rounded box holding a white circle outline and a
 * white pie wedge that grows clockwise from the top. Paints and rectangles are built once after
 * inflation, and updateProgress stores the sweep and asks for a redraw.
 */
package com.garvelio.poohar.ui;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garvelio.poohar.util.DisplayUtil;

public class LoadProgressBar extends View {
    private Paint paintCIR;
    private Paint paintANN;
    private float progress;
    private RectF progressRect;
    private RectF backgroundRect;
    private Paint recPaint;

    public LoadProgressBar(Context context) {
        super(context);
    }

    public LoadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        // A 70 by 70 square whose centre, 97 across, is the horizontal middle of the 194-wide
        // background, placing the circle in the upper part of the box.
        progressRect = new RectF(DisplayUtil.dip2px(getContext(), 62),
                DisplayUtil.dip2px(getContext(), 14),
                DisplayUtil.dip2px(getContext(), 132),
                DisplayUtil.dip2px(getContext(), 84));
        backgroundRect = new RectF(0, 0, DisplayUtil.dip2px(getContext(), 194),
                DisplayUtil.dip2px(getContext(), 135)
        );

        paintCIR = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCIR.setColor(Color.WHITE);
        // One inner blur of radius 8 is shared by the filled wedge and the 5 px outline.
        BlurMaskFilter mBlur = new BlurMaskFilter(8,
                BlurMaskFilter.Blur.INNER);
        paintCIR.setMaskFilter(mBlur);

        paintANN = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintANN.setColor(Color.WHITE);
        paintANN.setMaskFilter(mBlur);
        paintANN.setStyle(Paint.Style.STROKE);
        paintANN.setStrokeWidth(5);


        recPaint = new Paint();
        int opcity = 170;
        // Grey 89, 89, 89 at alpha 170 of 255, about two-thirds opaque.
        int intColor = Color.argb(opcity, 89, 89, 89);
        recPaint.setColor(intColor);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.drawRoundRect(backgroundRect, 40, 40, recPaint);
        // progress is a sweep in degrees starting at 270, the top of the circle: 90 fills the
        // quarter up to the right, 360 the whole disc; useCenter true makes it a pie wedge.
        canvas.drawArc(progressRect, 270, progress, true, paintCIR);
        canvas.drawArc(progressRect, 0, 360, true, paintANN);

        canvas.restore();
    }

    /**
     * 更新圆的进度
     *
     * @param progress 进度of the circle
     */
    public void updateProgress(float progress) {
        // Negative values become 0; no upper limit is applied.
        this.progress = progress < 0 ? 0 : progress;
        invalidate();
    }
}
