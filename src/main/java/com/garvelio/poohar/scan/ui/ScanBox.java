/*
 * Draws a scan frame from four corner images and swaps their drawables to show the current scan
 * stage. After XML inflation, onFinishInflate inflates scan_box into this layout and caches the
 * four corners. The show methods then only change images. onOrientationChanged rebuilds the
 * children and reapplies a stage given as an int code.
 */
package com.garvelio.poohar.scan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvelio.poohar.R;

public class ScanBox extends RelativeLayout {

    private ImageView leftTop, rightTop, leftBottom, rightBottom;

    /**
     * Set in onFinishInflate and reused when the layout is inflated again.
     */
    private Context context;

    public ScanBox(Context context) {
        super(context);

    }

    public ScanBox(Context context, AttributeSet attrs) {
        super(context, attrs);

    };

    public ScanBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    };

    @Override
    protected void onFinishInflate ()
    {
        super.onFinishInflate();
        context = this.getContext();
        initViews();
    }

    /**
     * Init
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into this attaches the corners as children, so v is this layout.
        View v = inflater.inflate(R.layout.scan_box, this);
        this.leftTop = (ImageView) v.findViewById(R.id.scan_area_left_top);
        this.rightTop = (ImageView) v.findViewById(R.id.scan_area_right_top);
        this.leftBottom = (ImageView) v.findViewById(R.id.scan_area_left_bottom);
        this.rightBottom = (ImageView) v.findViewById(R.id.scan_area_right_bottom);
    }

    public void showScanView() {
        this.leftTop.setImageResource(R.drawable.scan_box_left_top_scan);
        this.rightTop.setImageResource(R.drawable.scan_box_right_top_scan);
        this.leftBottom.setImageResource(R.drawable.scan_box_left_bottom_scan);
        this.rightBottom.setImageResource(R.drawable.scan_box_right_bottom_scan);
    }

    public void showScanningView() {
        this.leftTop.setImageResource(R.drawable.scan_box_left_top_scanning);
        this.rightTop.setImageResource(R.drawable.scan_box_right_top_scanning);
        this.leftBottom.setImageResource(R.drawable.scan_box_left_bottom_scanning);
        this.rightBottom.setImageResource(R.drawable.scan_box_right_bottom_scanning);
    }

    public void showScanedView() {
        this.leftTop.setImageResource(R.drawable.scan_box_left_top_scaned);
        this.rightTop.setImageResource(R.drawable.scan_box_right_top_scaned);
        this.leftBottom.setImageResource(R.drawable.scan_box_left_bottom_scaned);
        this.rightBottom.setImageResource(R.drawable.scan_box_right_bottom_scaned);

        // Unlike the other show methods, this one also makes the box visible.
        this.setVisibility(VISIBLE);

    }

    /**
     * Uses the same drawables as showScanedView but leaves visibility as it is.
     */
    public void showLoadingView() {
        this.leftTop.setImageResource(R.drawable.scan_box_left_top_scaned);
        this.rightTop.setImageResource(R.drawable.scan_box_right_top_scaned);
        this.leftBottom.setImageResource(R.drawable.scan_box_left_bottom_scaned);
        this.rightBottom.setImageResource(R.drawable.scan_box_right_bottom_scaned);

    }

    public void onOrientationChanged(int state) {
        // The old children must be removed first, or the new inflation would be added alongside
        // them.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating again lets the resource system pick the scan_box version that matches the
        // current configuration.
        View v = inflater.inflate(R.layout.scan_box, this);
        // The fields are reassigned because the ImageViews they held were removed.
        this.leftTop = (ImageView) v.findViewById(R.id.scan_area_left_top);
        this.rightTop = (ImageView) v.findViewById(R.id.scan_area_right_top);
        this.leftBottom = (ImageView) v.findViewById(R.id.scan_area_left_bottom);
        this.rightBottom = (ImageView) v.findViewById(R.id.scan_area_right_bottom);

        // Codes 2 to 5 map to the four stages. Any other code leaves the corners as the new layout
        // inflates them.
        switch (state) {
            case 2:
                showScanView();
                break;
            case 3:
                showScanningView();
                break;
            case 4:
                showScanedView();
                break;
            case 5:
                showLoadingView();
                break;
        }
    }
}
