/*
 * Rotates this box to match an ActivityInfo screen orientation and centres the message view inside
 * it, with side margins scaled from the screen width. setContext must be called first, once the
 * children exist, because it stores the context and looks up the message view. showView then uses
 * both.
 */
package com.garvelio.poohar.scan.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garvelio.poohar.R;
import com.garvelio.poohar.util.DeviceUtil;

public class PluralImageBox extends RelativeLayout {
    private RelativeLayout messageRL;

    private Context context;

    public PluralImageBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public PluralImageBox(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PluralImageBox(Context context) {
        super(context);

    }

    /**
     * The lookup searches children already attached to this layout, so calling it before they
     * exist leaves messageRL null.
     */
    public void setContext(Context context) {
        this.context = context;
        this.messageRL = (RelativeLayout) findViewById(R.id.plural_image_message);

    }

    public void showView(int orientation) {

        // Built fresh on each call, so rules and margins from an earlier orientation never carry
        // over.
        RelativeLayout.LayoutParams paramsMessage = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (orientation) {
            // An unspecified orientation is handled as portrait.
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                this.setRotation(0);
                paramsMessage.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Each side gets 10% of DeviceUtil.getScreenWidth's result, truncated, so a width
                // of 1080 gives 108.
                paramsMessage.setMargins((int) (DeviceUtil.getScreenWidth(context) * .1f), 0, (int) (DeviceUtil.getScreenWidth(context) * .1f), 0);
                messageRL.setLayoutParams(paramsMessage);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                this.setRotation(180);
                paramsMessage.addRule(RelativeLayout.CENTER_IN_PARENT);
                paramsMessage.setMargins((int) (DeviceUtil.getScreenWidth(context) * .1f), 0, (int) (DeviceUtil.getScreenWidth(context) * .1f), 0);
                messageRL.setLayoutParams(paramsMessage);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                // Landscape turns the whole box a quarter turn and widens each side margin to 15%,
                // so a width of 1080 gives 162.
                this.setRotation(90);
                paramsMessage.addRule(RelativeLayout.CENTER_IN_PARENT);
                paramsMessage.setMargins((int) (DeviceUtil.getScreenWidth(context) * .15f), 0, (int) (DeviceUtil.getScreenWidth(context) * .15f), 0);
                messageRL.setLayoutParams(paramsMessage);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                this.setRotation(270);
                paramsMessage.addRule(RelativeLayout.CENTER_IN_PARENT);
                paramsMessage.setMargins((int) (DeviceUtil.getScreenWidth(context) * .15f), 0, (int) (DeviceUtil.getScreenWidth(context) * .15f), 0);
                messageRL.setLayoutParams(paramsMessage);
                break;

            // Any other orientation constant leaves the rotation and layout untouched.
            default:
                break;
        }
    }
}
