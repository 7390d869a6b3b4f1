/*
 * Watches the device's physical rotation and tells Unity which way the content should face. Each
 * sensor reading is shifted by the device's portrait angle from DeviceUtil and sorted into one of
 * four 40-degree bands around 0, 90, 180 and 270. Only a change of band calls showViews, which
 * sets toDegrees and sends the orientation name through FARUnityPlayerUtils.setAroOrientation. The
 * public fields orientation and toDegrees hold the latest result. orientation starts at -1, so the
 * first reading that lands in a band always counts as a change.
 */
package com.bravano.findarsdk.scan;

import android.content.Context;
import android.view.OrientationEventListener;

import com.bravano.findarsdk.util.DeviceUtil;

/**
 * 主要用来负责监视重力感应
 *
 */
public class ScanOrientationEventListener extends OrientationEventListener {

    public  int orientation = -1;
    private Context context;
    /**
     * This is the time of the last accepted change, and readings within 200 ms of it are ignored.
     * It starts at 0, so the first reading is never throttled.
     */
    private long lastChangedTimeMills;
    public float toDegrees;
    // 设备逆时针旋转90度
    private static final int ORIENTATION_LANDSCAPE_LEFT = 0;
    // 设备正常竖屏位置
    private static final int ORIENTATION_PORTRAIT = 1;
    // 设备顺时针旋转90度
    private static final int ORIENTATION_LANDSCAPE_RIGHT = 8;
    // 设备上下颠倒
    private static final int ORIENTATION_PORTRAIT_INVERTED = 9;

    public ScanOrientationEventListener(Context context) {
        super(context);
        this.context = context;
    }

    public ScanOrientationEventListener(Context context, int rate) {
        super(context, rate);
        this.context = context;
    }

    @Override
    public void onOrientationChanged(int degrees) {   //当前传过来的角度
        // Android passes -1 when it cannot determine the angle, and such readings leave the state
        // unchanged.
        if (degrees != -1) {    //-1表示无法判断方向（如设备平放）

            // Only accepted changes update the timestamp, so this suppresses flapping right after
            // a switch, not steady readings.
            if (System.currentTimeMillis() - lastChangedTimeMills < 200) return;

            int pd = DeviceUtil.getPortraitDegree(context);

            // Adding 360 keeps the value non-negative before the modulo, e.g. a reading of 30 with
            // a portrait degree of 90 gives (30-90+360)%360 = 300.
            degrees= (degrees-pd+360)%360;

            // The bands cover 340-20, 70-110, 160-200 and 250-290. Readings in the gaps between
            // them, such as 300 above or 45, keep the previous orientation, which stops jitter
            // near the diagonals.
            if ((degrees >= 0 && degrees < 20) || (degrees >= 340)) {
                if (ORIENTATION_PORTRAIT != orientation) {
                    orientation = ORIENTATION_PORTRAIT;
                    showViews();
                    lastChangedTimeMills = System.currentTimeMillis();
                }
            } else if (degrees >= 160 && degrees < 200) {
                if (ORIENTATION_PORTRAIT_INVERTED != orientation) {
                    orientation = ORIENTATION_PORTRAIT_INVERTED;
                    showViews();
                    lastChangedTimeMills = System.currentTimeMillis();
                }
            } else if (degrees >= 70 && degrees < 110) {
                if (ORIENTATION_LANDSCAPE_RIGHT != orientation) {
                    orientation = ORIENTATION_LANDSCAPE_RIGHT;
                    showViews();
                    lastChangedTimeMills = System.currentTimeMillis();
                }
            } else if (degrees >= 250 && degrees < 290) {
                if (ORIENTATION_LANDSCAPE_LEFT != orientation) {
                    orientation = ORIENTATION_LANDSCAPE_LEFT;
                    showViews();
                    lastChangedTimeMills = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Maps the new orientation to the angle stored in toDegrees and to the name Unity expects. The
     * default branch covers any value outside the four constants, such as the initial -1.
     */
    private void showViews() {
        switch (orientation) {
            case ORIENTATION_LANDSCAPE_LEFT:
                toDegrees = 90;
                FARUnityPlayerUtils.setAroOrientation("LandscapeLeft");
                break;
            case ORIENTATION_PORTRAIT:
                toDegrees = 0;
                FARUnityPlayerUtils.setAroOrientation("Portrait");
                break;
            case ORIENTATION_LANDSCAPE_RIGHT:
                toDegrees = -90;
                FARUnityPlayerUtils.setAroOrientation("LandscapeRight");
                break;
            case ORIENTATION_PORTRAIT_INVERTED:
                toDegrees = 180;
                FARUnityPlayerUtils.setAroOrientation("PortraitUpsideDown");
                break;
            default:
                toDegrees = 0;
                FARUnityPlayerUtils.setAroOrientation("devicePortrait");
        }
    }
}
