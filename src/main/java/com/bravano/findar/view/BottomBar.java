/*
 * A five-tab bottom navigation bar (scan, history, settings, push, news) that inflates its own
 * layout, forwards taps to a registered listener and highlights the tapped tab. Each
 * setXxxBtnLight first resets every icon and label through disableBottomBar, then lights one tab
 * and redraws the push icon. The push icon's drawable depends on PushInfo's unread count. The push
 * icon and the isPushBtnLight flag are also held in static fields, so NewPushBroadcastReceiver can
 * mark new messages without a reference to the bar. onFinishInflate creates PushInfo and wires the
 * click handlers, so the listener has to be set before the first tap.
 */
package com.bravano.findar.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.findar.R;
import com.bravano.findar.application.AppApplication;
import com.bravano.findar.entity.PushInfo;
import com.bravano.findar.util.ClickUtil;

public class BottomBar extends RelativeLayout {
    private RelativeLayout bottomBarRL;
    private RelativeLayout historyBottomBtn;
    private RelativeLayout pushBottomBtn;
    private RelativeLayout newsBottomBtn;
    private RelativeLayout scanBottomBtn;
    private RelativeLayout settingBottomBtn;
    public ImageView pushImageView;
    private ImageView historyImageView;
    private ImageView settingImageView;
    private ImageView scanImageView;
    private ImageView newsImageView;

    private TextView scanTV;
    private TextView historyTV;
    private TextView settingTV;
    private TextView pushTV;
    private TextView newsTV;
    private Context context;
    private PushInfo pushInfo;
    private AppApplication application;
    // Shared with NewPushBroadcastReceiver so it can mark the push button on new messages
    public static ImageView pushImageViewStaitc;
    /**
     * True only while the push tab is the lit tab; it is static, so it is shared by all bars and
     * read by the receiver to pick a drawable.
     */
    public static boolean isPushBtnLight = false;


    /**
     * Callbacks for the five tabs; each fires on a tap that passes the fast-click check, just
     * before the bar lights that tab.
     */
    public interface OnBottonBarClickListener {
        public void onClickScanBtn();

        public void onClickHistoryBtn();

        public void onClickSettingBtn();

        public void onClickPushBtn();

        public void onClickNewsBtn();
    }

    public OnBottonBarClickListener onBottonBarClickListener;

    public void setOnBottonBarClickListener(OnBottonBarClickListener onBottonBarClickListener) {
        this.onBottonBarClickListener = onBottonBarClickListener;
    }

    /**
     * Every constructor inflates the layout and looks up the child views at once, so the fields
     * and context are ready before onFinishInflate or any setXxxBtnLight call.
     */
    public BottomBar(Context context) {
        super(context);
        initViews();
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pushInfo = new PushInfo(context);
        setonClickListener();
    }

    private void initViews() {
        context = getContext();
        // Passing this as root attaches the layout's views as children of the bar, which is why
        // findViewById on this finds them below.
        View root = LayoutInflater.from(context).inflate(R.layout.bottom_bar, this);
        bottomBarRL = (RelativeLayout) root.findViewById(R.id.rl_bottom_bar);
        historyImageView = (ImageView) root.findViewById(R.id.iv_history_btn);
        scanImageView = (ImageView) root.findViewById(R.id.iv_scan_btn);
        settingImageView = (ImageView) root.findViewById(R.id.iv_setting_btn);
        pushImageView = (ImageView) root.findViewById(R.id.iv_push_btn);
        // Each new bar overwrites this static reference, so the receiver updates the most recently
        // built bar.
        pushImageViewStaitc = pushImageView;
        newsImageView = (ImageView) root.findViewById(R.id.iv_news_btn);
        historyBottomBtn = (RelativeLayout) findViewById(R.id.history_bottom_btn);
        settingBottomBtn = (RelativeLayout) findViewById(R.id.setting_bottom_btn);
        scanBottomBtn = (RelativeLayout) findViewById(R.id.scan_bottom_btn);
        pushBottomBtn = (RelativeLayout) findViewById(R.id.push_bottom_btn);
        newsBottomBtn = (RelativeLayout) findViewById(R.id.news_bottom_btn);

        scanTV = (TextView) findViewById(R.id.tv_scan);
        historyTV = (TextView) findViewById(R.id.tv_history);
        settingTV = (TextView) findViewById(R.id.tv_setting);
        pushTV = (TextView) findViewById(R.id.tv_push);
        newsTV = (TextView) findViewById(R.id.tv_news);
    }

    private void setonClickListener() {
        settingBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A throttled tap neither notifies the listener nor changes the highlight; the
                // listener is called directly, so setOnBottonBarClickListener must come before the
                // first tap.
                if (!ClickUtil.isFastDoubleClick()){
                    onBottonBarClickListener.onClickSettingBtn();
                    setSettingBtnLight();
                }
            }
        });

        historyBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isFastDoubleClick()){
                    onBottonBarClickListener.onClickHistoryBtn();
                    setHistoryBtnLight();
                }
            }
        });

        scanBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isFastDoubleClick()){
                    onBottonBarClickListener.onClickScanBtn();
                    setScanBtnLight();
                }
            }
        });

        pushBottomBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickUtil.isFastDoubleClick()){
                            onBottonBarClickListener.onClickPushBtn();
                            setPushBtnLight();
                        }
                    }
                }
        );

        newsBottomBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!ClickUtil.isFastDoubleClick()){
                            onBottonBarClickListener.onClickNewsBtn();
                            setNewsBtnLight();
                        }
                    }
                }
        );
    }

    /**
     * Puts every icon back to its default drawable and every label to the shared color-state list;
     * the caller then lights one tab, and the push icon is redrawn for unread messages afterward.
     */
    private void disableBottomBar() {
        historyImageView.setBackgroundResource(R.drawable.btn_history_style);
        scanImageView.setBackgroundResource(R.drawable.btn_scan_style);
        settingImageView.setBackgroundResource(R.drawable.btn_setting_style);
        newsImageView.setBackgroundResource(R.drawable.btn_news_style);
        pushImageView.setBackgroundResource(R.drawable.btn_push_style);

        historyTV.setTextColor(context.getResources().getColorStateList(R.color.bottom_btn_text_style));
        scanTV.setTextColor(context.getResources().getColorStateList(R.color.bottom_btn_text_style));
        settingTV.setTextColor(context.getResources().getColorStateList(R.color.bottom_btn_text_style));
        newsTV.setTextColor(context.getResources().getColorStateList(R.color.bottom_btn_text_style));
        pushTV.setTextColor(context.getResources().getColorStateList(R.color.bottom_btn_text_style));
    }

    /**
     * Public so a host can select a tab without a tap, in which case no listener is called; the
     * flag is cleared first, so a later push broadcast draws the red unlit icon.
     */
    public void setScanBtnLight() {
        isPushBtnLight = false;
        disableBottomBar();
        scanImageView.setBackgroundResource(R.drawable.bottom_scan_selector);
        scanTV.setTextColor(Color.WHITE);
        setDarkPushImageView();
    }

    public void setHistoryBtnLight() {
        isPushBtnLight = false;
        disableBottomBar();
        historyImageView.setBackgroundResource(R.drawable.bottom_photo_selector);
        historyTV.setTextColor(Color.WHITE);
        setDarkPushImageView();
    }

    public void setSettingBtnLight() {
        isPushBtnLight = false;
        disableBottomBar();
        settingImageView.setBackgroundResource(R.drawable.bottom_setting_selector);
        settingTV.setTextColor(Color.WHITE);
        setDarkPushImageView();
    }

    public void setPushBtnLight() {
        // Set before drawing, so a push broadcast that follows uses the lit has-push drawable; the
        // push icon itself comes from the unread count rather than a fixed selector.
        isPushBtnLight = true;
        disableBottomBar();
        setLightPushImageView();
        pushTV.setTextColor(Color.WHITE);
    }

    public void setNewsBtnLight() {
        isPushBtnLight = false;
        disableBottomBar();
        newsImageView.setBackgroundResource(R.drawable.bottom_news_selector);
        newsTV.setTextColor(Color.WHITE);
        setDarkPushImageView();
    }


    /**
     * Chooses the lit push icon by PushInfo's unread count: e.g. 3 unread gives
     * bottom_has_push_selector, and 0 gives bottom_push_selector.
     */
    private void setLightPushImageView() {
        if (pushInfo.getUnReadCount() > 0) {
            pushImageView.setBackgroundResource(R.drawable.bottom_has_push_selector);

        } else {
            pushImageView.setBackgroundResource(R.drawable.bottom_push_selector);
        }
    }

    /**
     * Makes the same choice for an unlit push tab: the red style when any message is unread, the
     * plain style otherwise.
     */
    private void setDarkPushImageView() {
        if (pushInfo.getUnReadCount() > 0) {
            pushImageView.setBackgroundResource(R.drawable.btn_push_red_style);
        } else {
            pushImageView.setBackgroundResource(R.drawable.btn_push_style);
        }

    }

    /**
     * Ignores the intent and the unread count: any received broadcast marks the push icon as
     * having news, lit or red according to isPushBtnLight, and it does nothing if no bar has been
     * built yet.
     */
    public static class NewPushBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (pushImageViewStaitc != null) {
                if (isPushBtnLight) {
                    pushImageViewStaitc.setBackgroundResource(R.drawable.bottom_has_push_selector);
                } else {
                    pushImageViewStaitc.setBackgroundResource(R.drawable.btn_push_red_style);
                }
            }
        }
    }
}
