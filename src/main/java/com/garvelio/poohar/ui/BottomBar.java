/*
 * Runs a five-tab bottom bar (history, scan, settings, push, news) that is built when its XML
 * inflation finishes, forwards each tap to an OnBottonBarClickListener and then highlights the
 * tapped tab. Highlighting first resets every icon and label to its default style, then marks one
 * tab white and picks the push bell's icon from the PushInfo unread count. The static
 * isPushBtnLight flag and pushImageViewStaitc reference let the nested NewPushBroadcastReceiver
 * repaint the bell of the most recently inflated bar without holding an instance.
 * setBottomBarLayout changes bar height and icon margins for portrait or landscape, but only when
 * the application's deviceType is 1.
 */
package com.garvelio.poohar.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.util.ClickUtil;
import com.garvelio.poohar.util.DisplayUtil;

public class BottomBar extends RelativeLayout {
    private Context context;

    private RelativeLayout bottomBarRL;
    private RelativeLayout historyBottomBtn;
    private RelativeLayout settingBottomBtn;
    private RelativeLayout scanBottomBtn;
    private RelativeLayout pushBottomBtn;
    private RelativeLayout newsBottomBtn;
    private ImageView historyImageView;
    private ImageView scanImageView;
    private ImageView settingImageView;
    public ImageView pushImageView;
    private ImageView newsImageView;

    private TextView scanTV;
    private TextView historyTV;
    private TextView settingTV;
    private TextView pushTV;
    private TextView newsTV;

    /**
     * Shared by every BottomBar and by NewPushBroadcastReceiver: true only while the push tab is
     * the highlighted one, so the receiver knows which bell icon to show.
     */
    public static boolean isPushBtnLight;
    /**
     * Receives tab taps; the click handlers call it without a null check, so it must be assigned
     * before the first tap that passes the double-click filter.
     */
    public OnBottonBarClickListener onBottonBarClickListener;
    private AppApplication application;

    private PushInfo pushInfo;
    /**
     * Same view as pushImageView, kept static so the receiver can reach it; each inflation
     * overwrites it, so it points at the bell of the last bar built.
     */
    public static ImageView pushImageViewStaitc;

    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All setup happens here and not in the constructors, so a BottomBar only gets its
        // children and listeners when it is inflated from XML.
        context = getContext();
        application = (AppApplication) context.getApplicationContext();
        // PushInfo supplies the unread count that decides whether the bell uses its red or its
        // plain icon.
        pushInfo = new PushInfo(context);
        initViews();
        // Listeners are attached after initViews because they go on the button layouts that
        // initViews looks up.
        setonClickListener();
    }

    private void initViews() {
        // Inflating with this bar as root attaches the layout and returns the bar itself, so
        // view.findViewById and findViewById below search the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_bar, this);
        bottomBarRL = (RelativeLayout) view.findViewById(R.id.rl_bottom_bar);
        historyImageView = (ImageView) view.findViewById(R.id.iv_history_btn);
        scanImageView = (ImageView) view.findViewById(R.id.iv_scan_btn);
        settingImageView = (ImageView) view.findViewById(R.id.iv_setting_btn);
        pushImageViewStaitc = pushImageView = (ImageView) view.findViewById(R.id.iv_push_btn);
        newsImageView = (ImageView) view.findViewById(R.id.iv_news_btn);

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
        //点击监听
        settingBottomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which ClickUtil.isFastDoubleClick returns true are dropped; otherwise
                // the listener is told first and the highlight follows, the same order used by
                // every tab below.
                if(!ClickUtil.isFastDoubleClick()) {
                    onBottonBarClickListener.onClickSettingBtn();
                    setSettingBtnLight();
                }
            }
        });
        historyBottomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isFastDoubleClick()) {
                    onBottonBarClickListener.onClickHistoryBtn();
                    setHistoryBtnLight();
                }
            }
        });
        scanBottomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isFastDoubleClick()) {
                    onBottonBarClickListener.onClickScanBtn();
                    setScanBtnLight();
                }
            }
        });
        pushBottomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isFastDoubleClick()) {
                    // Unlike the other tabs, this path sets isPushBtnLight to true through
                    // setPushBtnLight.
                    onBottonBarClickListener.onClickPushBtn();
                    setPushBtnLight();
                }
            }
        });
        newsBottomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isFastDoubleClick()) {
                    onBottonBarClickListener.onClickNewsBtn();
                    setNewsBtnLight();
                }
            }
        });
    }

    /**
     * 横竖屏切换时，设置底部操作栏控件的位置到大小
     *
     * @param orientation
     */
    public void setBottomBarLayout(int orientation) {
        // Only a deviceType of 1 resizes the bar; for other types, and for orientation values
        // other than landscape or portrait, the current layout params stay as they are.
        if (application.deviceType == 1) {
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    setbottomBarLandUI();
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    setbottomBarPortraitUI();
                    break;
            }
        }
    }

    private void setbottomBarPortraitUI() {
        // bottomBar
        LayoutParams bottomBarLayout = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 60));
        // Portrait uses a height of 60 passed through DisplayUtil.dip2px, against 50 in landscape,
        // leaving room for the 5 and 2.5 margins above and below each 30 by 30 icon.
        bottomBarRL.setLayoutParams(bottomBarLayout);
        // One LayoutParams instance is shared by all five icons, so they all get the same size,
        // horizontal centring and margins.
        LayoutParams imageLayout = new LayoutParams(DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 30));
        imageLayout.addRule(CENTER_HORIZONTAL);
        imageLayout.setMargins(0, DisplayUtil.dip2px(context,5), 0, DisplayUtil.dip2px(context,2.5f));
        historyImageView.setLayoutParams(imageLayout);
        settingImageView.setLayoutParams(imageLayout);
        scanImageView.setLayoutParams(imageLayout);
        pushImageView.setLayoutParams(imageLayout);
        newsImageView.setLayoutParams(imageLayout);
    }

    private void setbottomBarLandUI() {
        // bottomBar
        LayoutParams bottomBarLayout = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 50));
        bottomBarRL.setLayoutParams(bottomBarLayout);
        LayoutParams imageLayout = new LayoutParams(DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 30));
        imageLayout.addRule(CENTER_HORIZONTAL);
        // Zero margins go with the 50 bar height; each call builds fresh params, so nothing from
        // the portrait variant carries over.
        imageLayout.setMargins(0, 0, 0, 0);
        historyImageView.setLayoutParams(imageLayout);
        settingImageView.setLayoutParams(imageLayout);
        scanImageView.setLayoutParams(imageLayout);
        pushImageView.setLayoutParams(imageLayout);
        newsImageView.setLayoutParams(imageLayout);
    }

    /**
     * 重置底部栏的按钮
     */
    private void disableBottomBar() {
        // Sets every tab, the push bell included, back to its selector drawable and the text
        // colour state list; each setXxxBtnLight then re-highlights exactly one tab.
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

    public void setScanBtnLight() {
        // Every setXxxBtnLight follows the same order: set the push flag, reset all tabs, mark
        // this tab white, then restore the bell through setDarkPushImageView, because
        // disableBottomBar always sets the plain bell and would otherwise hide an unread badge.
        isPushBtnLight = false;
        disableBottomBar();
        scanImageView.setBackgroundResource(R.drawable.uitabbar_icon_scan_selected2x);
        scanTV.setTextColor(Color.WHITE);
        setDarkPushImageView();
    }

    public void setHistoryBtnLight() {
        isPushBtnLight = false;
        disableBottomBar();
        historyImageView.setBackgroundResource(R.drawable.uitabbar_icon_history_selected2x);
        historyTV.setTextColor(Color.WHITE);
        setDarkPushImageView();
    }

    public void setSettingBtnLight() {
        isPushBtnLight = false;
        disableBottomBar();
        settingImageView.setBackgroundResource(R.drawable.uitabbar_icon_setting_selected2x);
        settingTV.setTextColor(Color.WHITE);
        setDarkPushImageView();
    }

    public void setPushBtnLight() {
        // Marks the push tab as selected for NewPushBroadcastReceiver; the bell then gets a
        // selected icon chosen by the unread count, not a single fixed drawable.
        isPushBtnLight = true;
        disableBottomBar();
        setLightPushImageView();
        pushTV.setTextColor(Color.WHITE);
    }

    public void setNewsBtnLight() {
        isPushBtnLight = false;
        disableBottomBar();
        newsImageView.setBackgroundResource(R.drawable.icon_news_active);
        newsTV.setTextColor(Color.WHITE);
        setDarkPushImageView();
    }

    private void setLightPushImageView() {
        // With an unread count of 3 the selected bell uses the pushed-true icon, and with 0 the
        // pushed-null one; a negative count also falls to the second branch.
        if (pushInfo.getUnReadCount() > 0) {
            pushImageView.setBackgroundResource(R.drawable.uitabbar_icon_bell_push_true_pushed2x);
        } else {
            pushImageView.setBackgroundResource(R.drawable.uitabbar_icon_bell_push_null_pushed2x);
        }
    }

    private void setDarkPushImageView() {
        // An unselected bell shows the red selector when at least one push is unread, otherwise
        // the same default selector that disableBottomBar sets.
        if (pushInfo.getUnReadCount() > 0) {//有新推送
            pushImageView.setBackgroundResource(R.drawable.btn_push_red_style);
        } else {
            pushImageView.setBackgroundResource(R.drawable.btn_push_style);
        }
    }

    /**
     * Repaints the shared bell when a broadcast arrives, treating the push as unread without
     * asking PushInfo for the count; it does nothing until some BottomBar has been inflated.
     */
    public static class NewPushBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (pushImageViewStaitc != null) {
                if (isPushBtnLight) {
                    // These two drawables match the unread-positive branches of
                    // setLightPushImageView and setDarkPushImageView, chosen here by the static
                    // isPushBtnLight.
                    pushImageViewStaitc.setBackgroundResource(R.drawable.uitabbar_icon_bell_push_true_pushed2x);
                } else {
                    pushImageViewStaitc.setBackgroundResource(R.drawable.btn_push_red_style);
                }
            }
        }
    }

    //监听底部按钮点击事件
    public interface OnBottonBarClickListener {
        /**
         * Each tab has its own callback, and every one is invoked before that tab is highlighted.
         */
        void onClickHistoryBtn();
        void onClickSettingBtn();
        void onClickScanBtn();
        void onClickPushBtn();
        void onClickNewsBtn();
    }

}
