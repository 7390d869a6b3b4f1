/*
 * Shows a GPS message panel that fills this layout, in one of two forms: a default message with a
 * title and a link, or custom text held in gpsMessage. After the view is inflated from XML,
 * onFinishInflate inflates the inner layout into it, caches its child views and attaches the tap
 * handlers. The owner sets gpsMsgOutsideClickListener and gpsMessage, then calls showOutRl with a
 * Configuration orientation. showOutRl sets the text and visibility, then rebuilds the
 * LayoutParams of the panel and the scroll view from application.deviceType. Taps on the link and
 * on the outer area go back to the owner through the listener interface.
 */
package com.garvelio.poohar.scan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.DisplayUtil;

public class GpsOutSideLayout extends RelativeLayout {

    /**
     * Taken from getContext() in onFinishInflate and null before that. It is used for inflation,
     * string lookup and the size helpers.
     */
    private Context context;
    /**
     * Receives taps on the link and on the outer area. The owner assigns it, and each tap handler
     * calls it directly.
     */
    public GpsMsgOutsideClickListener gpsMsgOutsideClickListener;

    private ScrollView gpsOutScrollView;
    private TextView gpsOutTV;
    private TextView gpsOutTitleTV;
    private TextView gpsLink;
    /**
     * The panel whose size and position showOutRl replaces on every call.
     */
    private RelativeLayout gpsOutParentView;
    private RelativeLayout gpsOutView;
    /**
     * The outer area; a tap on it is reported as a tap outside the message.
     */
    private RelativeLayout gpsOutFullView;
    private AppApplication application;

    /**
     * Custom text for showOutRl. A null or zero-length value selects the default message, with the
     * title and link shown.
     */
    public String gpsMessage;

    public GpsOutSideLayout(Context context) {
        super(context);

    }

    public GpsOutSideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public GpsOutSideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Runs only after this view has been inflated from XML. Creating the view through a
     * constructor alone does not call it, so the child fields stay null until it has run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        context = getContext();
        // Throws ClassCastException unless the application object is an AppApplication; showOutRl
        // reads deviceType from it.
        application = (AppApplication) context.getApplicationContext();
        // Views must be looked up before listeners can be attached to them.
        initViews();
        setonClickListener();
    }

    private void setonClickListener() {

        gpsLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsMsgOutsideClickListener.onClickGpsLink();
            }
        });
        // Returning true consumes every touch on gpsOutView, so a tap that lands on it does not
        // reach the click handling of any view that contains it.
        gpsOutView.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        gpsOutFullView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The owner is notified first, then the text is scrolled back to its start.
                gpsMsgOutsideClickListener.onClickGpsMsgOutside();
                if (gpsOutScrollView != null){
                    gpsOutScrollView.scrollTo(0,0);
                }
            }
        });
    }

    /**
     * Init
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children to this layout and returns this
        // layout, so the lookups below search the new children.
        View v = inflater.inflate(R.layout.gps_outside_msg_layout, this);
        gpsOutFullView = v.findViewById(R.id.gps_out_allview);
        gpsOutParentView = v.findViewById(R.id.gps_out_parent_rl);
        gpsOutView = v.findViewById(R.id.gps_out_rl);
        gpsOutScrollView = v.findViewById(R.id.gps_out_scroll);
        gpsOutTV = v.findViewById(R.id.gps_out_tv);
        gpsOutTitleTV = v.findViewById(R.id.gps_out_title);
        gpsLink = v.findViewById(R.id.link_tv);
    }

    /**
     * Shows the GPS message panel, sized for the device type and orientation.
     */
    public void showOutRl(int orientation) {
        // TextUtils.isEmpty treats null and zero-length text alike, so an unset gpsMessage selects
        // the default text with the title and link visible. Any other value hides both and shows
        // the text as given.
        if (TextUtils.isEmpty(gpsMessage)) {
            gpsOutTitleTV.setVisibility(VISIBLE);
            gpsLink.setVisibility(VISIBLE);
            gpsOutTV.setText(context.getString(R.string.gps_msg_default));

            // Default-message sizing: deviceType 1 takes the 260-wide layouts in the else branch,
            // and every other value takes the 300-wide ones. An orientation other than portrait or
            // landscape matches no case and leaves the current LayoutParams in place.
            if (application.deviceType != 1) {
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:

                        // A fixed 300 by 430 panel, centred both ways. Each call builds fresh
                        // LayoutParams, so a rule from an earlier call is dropped rather than
                        // combined, such as CENTER_HORIZONTAL from the 260 landscape case.
                        RelativeLayout.LayoutParams messagePortraitLP = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 300), DisplayUtil.dip2px(context, 430));
                        messagePortraitLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                        gpsOutParentView.setLayoutParams(messagePortraitLP);

                        // BELOW gps_out_title keeps the text under the title; the rule stays even
                        // when the title is GONE, and RelativeLayout then lays the text out as if
                        // the title were absent.
                        RelativeLayout.LayoutParams scrollPortraitLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        scrollPortraitLP.setMargins(DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18));
                        scrollPortraitLP.addRule(RelativeLayout.BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(scrollPortraitLP);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        // The height follows the screen, and the int cast truncates: a reported
                        // height of 1081 gives 756.7 and then 756.
                        RelativeLayout.LayoutParams messageLandLP = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 300), (int) (DeviceUtil.getScreenHeight(context) * 0.7));
                        messageLandLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                        gpsOutParentView.setLayoutParams(messageLandLP);

                        RelativeLayout.LayoutParams scrollLandLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        scrollLandLP.setMargins(DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18));
                        scrollLandLP.addRule(RelativeLayout.BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(scrollLandLP);
                        break;
                }
            }else{
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:

                        // The height is 0.6 of the screen height, truncated, so a height of 2000
                        // gives 1200.
                        RelativeLayout.LayoutParams messagePortraitLP = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 260), (int) (DeviceUtil.getScreenHeight(context) * 0.6));
                        messagePortraitLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                        gpsOutParentView.setLayoutParams(messagePortraitLP);

                        RelativeLayout.LayoutParams scrollPortraitLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The narrower panel uses tighter side margins, 15 rather than 18, and a
                        // larger top margin than bottom margin.
                        scrollPortraitLP.setMargins(DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 17));
                        scrollPortraitLP.addRule(RelativeLayout.BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(scrollPortraitLP);
                        break;

                    case Configuration.ORIENTATION_LANDSCAPE:

                        // The panel fills the parent's height less 22 at the top and 72 at the
                        // bottom. It is centred only horizontally, so those margins fix its
                        // vertical position.
                        RelativeLayout.LayoutParams messageLandLP = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 260), ViewGroup.LayoutParams.MATCH_PARENT);
                        messageLandLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        messageLandLP.setMargins(0,DisplayUtil.dip2px(context, 22),0,DisplayUtil.dip2px(context, 72));
                        gpsOutParentView.setLayoutParams(messageLandLP);

                        RelativeLayout.LayoutParams scrollLandLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        scrollLandLP.setMargins(DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 17));
                        scrollLandLP.addRule(RelativeLayout.BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(scrollLandLP);
                        break;
                }
            }

        } else {
            gpsOutTV.setText(gpsMessage);
            gpsOutTitleTV.setVisibility(GONE);
            gpsLink.setVisibility(GONE);

            // Custom-message sizing differs from the default branch: deviceType 2 and 3 get the
            // 300-wide panel, and every other value, including 1, gets the 260-wide one.
            if (application.deviceType == 2) {
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:

                        RelativeLayout.LayoutParams messagePortraitLP = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 300), DisplayUtil.dip2px(context, 430));
                        messagePortraitLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                        gpsOutParentView.setLayoutParams(messagePortraitLP);

                        RelativeLayout.LayoutParams scrollPortraitLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        scrollPortraitLP.setMargins(DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18));
                        scrollPortraitLP.addRule(RelativeLayout.BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(scrollPortraitLP);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        RelativeLayout.LayoutParams messageLandLP = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 300), (int) (DeviceUtil.getScreenHeight(context) * 0.7));
                        messageLandLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                        gpsOutParentView.setLayoutParams(messageLandLP);

                        RelativeLayout.LayoutParams scrollLandLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        scrollLandLP.setMargins(DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18));
                        scrollLandLP.addRule(RelativeLayout.BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(scrollLandLP);
                        break;
                }
            }else if(application.deviceType == 3){
                // deviceType 3 ignores orientation and always gets the fixed 300 by 430 centred
                // panel, even for orientation values that the other branches skip.
                RelativeLayout.LayoutParams messageLargeLP = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 300), DisplayUtil.dip2px(context, 430));
                messageLargeLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                gpsOutParentView.setLayoutParams(messageLargeLP);

                RelativeLayout.LayoutParams scrollPortraitLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                scrollPortraitLP.setMargins(DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18));
                scrollPortraitLP.addRule(RelativeLayout.BELOW, R.id.gps_out_title);
                gpsOutScrollView.setLayoutParams(scrollPortraitLP);
            } else {

                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        RelativeLayout.LayoutParams messagePortraitLP = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 260), (int) (DeviceUtil.getScreenHeight(context) * 0.6));
                        messagePortraitLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                        gpsOutParentView.setLayoutParams(messagePortraitLP);

                        RelativeLayout.LayoutParams scrollPortraitLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // These margins differ from the default-message 260 layouts: 17 at the top
                        // instead of 20 here, and 17 on every side in landscape.
                        scrollPortraitLP.setMargins(DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 17), DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 17));
                        scrollPortraitLP.addRule(RelativeLayout.BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(scrollPortraitLP);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        RelativeLayout.LayoutParams messageLandLP = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 260), ViewGroup.LayoutParams.MATCH_PARENT);
                        messageLandLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        messageLandLP.setMargins(0,DisplayUtil.dip2px(context, 22),0,DisplayUtil.dip2px(context, 72));
                        gpsOutParentView.setLayoutParams(messageLandLP);


                        RelativeLayout.LayoutParams scrollLandLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        scrollLandLP.setMargins(DisplayUtil.dip2px(context, 17), DisplayUtil.dip2px(context, 17), DisplayUtil.dip2px(context, 17), DisplayUtil.dip2px(context, 17));
                        scrollLandLP.addRule(RelativeLayout.BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(scrollLandLP);
                        break;
                }
            }
        }
    }

    //Click Interface
    public interface GpsMsgOutsideClickListener {
        /**
         * Called on each tap of the link view.
         */
        void onClickGpsLink();

        /**
         * Called on each tap of the outer area, before its scroll position is reset to the top.
         */
        void onClickGpsMsgOutside();
    }

}
