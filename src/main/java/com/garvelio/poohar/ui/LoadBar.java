/*
 * A container that inflates a circular progress view and a text label, then places itself on
 * screen according to orientation and a device type. Callers pass progress through to
 * LoadProgressBar and set the label text; after a rotation they call onOrientationChanged so the
 * bar recomputes its margins from the current screen size.
 */
package com.garvelio.poohar.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.DisplayUtil;

public class LoadBar extends RelativeLayout {
    private TextView textView;

    private LoadProgressBar downloadProgressBar;
    /**
     * Stays 0 until setDeviceType is called, which selects the centred placement in
     * onOrientationChanged.
     */
    private int deviceType;


    public LoadBar(Context context) {
        super(context);
    }

    public LoadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after this inflation, so setDownLoadBarText and updateProgress need
        // the bar to come from XML.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.downloadbar, this);
        downloadProgressBar = (LoadProgressBar) view.findViewById(R.id.downloadProgressBar);
        textView = (TextView) view.findViewById(R.id.tv_downLoad);
    }

    public void setDownLoadBarText(String text) {
        textView.setText(text);
    }

    public void onOrientationChanged() {
        Point screenSize = DeviceUtil.getScreenSize(getContext());
        final int screenWidth = screenSize.x;
        final int screenHeight = screenSize.y;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (deviceType != 1) {
            // 97 and 67.5 are half of 194 and 135, the size of the box LoadProgressBar paints; if
            // dip2px(97) returns 291, a 1080 px wide screen gives a left margin of 540 - 291 =
            // 249.
            layoutParams.setMargins(screenWidth / 2 - DisplayUtil.dip2px(getContext(), 97), screenHeight / 2 -
                    DisplayUtil.dip2px(getContext(), 67.5f), 0, 0);
        } else {
            if (DeviceUtil.isPortrait(getContext())) {
                layoutParams.setMargins(screenWidth / 2 - DisplayUtil.dip2px(getContext(), 97), DisplayUtil.dip2px
                        (getContext(), 165), 0, 0);
            } else {
                layoutParams.setMargins(screenWidth / 2 - DisplayUtil.dip2px(getContext(), 97), screenHeight -
                        DisplayUtil.dip2px(getContext(), 265), 0, 0);
            }
        }
        setLayoutParams(layoutParams);
        invalidate();
    }

    public void updateProgress(float progress) {
        downloadProgressBar.updateProgress(progress);
    }
}
