/*
 * Shows a news site in a WebView with a bottom bar of back, forward, reload and scan controls, and
 * restores the last page viewed from SettingInfo. onCreate needs initParams before initViews,
 * because setBottomBarLayout reads application and currentUrl; initViews must also come before
 * initWebView and initEventListeners, which use the found views. Links whose URL lacks the
 * language keyword from urlKeyword open in an external ACTION_VIEW activity, and all others load
 * in place. Every page start and finish updates currentUrl and stores it, except pages containing
 * "detail_thumbview", which are never stored and hide the bar. Scroll callbacks slide the bar out
 * when scrolling down or at the bottom, and back in when scrolling up or at the top.
 */
package com.garvelio.poohar.news;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.ui.IOnScrollListner;
import com.garvelio.poohar.ui.ScrollWebView;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.DialogUtil;
import com.garvelio.poohar.util.DisplayUtil;
import com.garvelio.poohar.util.NetworkUtil;
import com.garvelio.poohar.util.StatiaUtil;

import java.util.Locale;

public class NewsActivity extends BaseActivity implements IOnScrollListner {
    /**
     * 根式ui
     */
    private RelativeLayout loading;
    private ScrollWebView webView;
    private ImageView backwordIV;
    private ImageView forwardIV;
    private ImageView reloadIV;
    /**
     * Bottom bar holding the navigation buttons; its visibility is the state that onScrollChanged
     * and setBottomBarLayout read and change.
     */
    private RelativeLayout webViewBar;
    private RelativeLayout scanRL;
    private ImageView scanIV;
    private TextView scanTV;

    /**
     * 根式modle
     */
    private String currentUrl;

    /**
     * 根式数据
     */
    private SettingInfo settingInfo;
    /**
     * Smallest scroll delta, in pixels, that counts as a deliberate up or down scroll in
     * onScrollChanged; it is read from ViewConfiguration in initWebView.
     */
    private int scaledTouchSlop;
    /**
     * Non-null only while the no-network dialog is open, so showNoNetwork never stacks a second
     * one.
     */
    private Dialog dialog;
    private AppApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news);

        initParams();
        initViews();
        initWebView();
        initEventListeners();
    }

    /**
     * 初始化变数据及各类根式信息
     */
    private void initParams() {
        application = (AppApplication) getApplication();
        settingInfo = new SettingInfo(this);
        currentUrl = settingInfo.getNewsUrl();
        // Without a connection the dialog is shown, but onCreate still goes on to build the views
        // and load the saved URL.
        if (!NetworkUtil.isConnected(this)) {
            showNoNetwork();
        }
    }

    /**
     * 初始化事件监听列表
     */
    private void initEventListeners() {
        // The empty listener makes the loading overlay clickable, so it consumes taps while
        // visible and they don't reach the page beneath.
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The scan button only restyles itself as selected and closes this activity with no
        // transition animation.
        scanRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanIV.setBackgroundResource(R.drawable.uitabbar_icon_scan_selected2x);
                scanTV.setTextColor(Color.WHITE);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        backwordIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        reloadIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化根ｉｔｅｍ
     */
    private void initViews() {
        webView = (ScrollWebView) findViewById(R.id.news_webview);
        loading = (RelativeLayout) findViewById(R.id.news_loading);
        webViewBar = (RelativeLayout) findViewById(R.id.webview_bar);
        backwordIV = (ImageView) findViewById(R.id.iv_news_backword);
        forwardIV = (ImageView) findViewById(R.id.iv_news_forword);
        reloadIV = (ImageView) findViewById(R.id.iv_news_reload);
        scanRL = (RelativeLayout) findViewById(R.id.news_bar_scan);
        scanIV = (ImageView) findViewById(R.id.iv_news_scan_btn);
        scanTV = (TextView) findViewById(R.id.tv_news_scan);
        // The bar's layout is set once for the starting orientation; later changes arrive through
        // onConfigurationChanged.
        if(DeviceUtil.isPortrait(this)) {
            setBottomBarLayout(Configuration.ORIENTATION_PORTRAIT);
        }
        else {
            setBottomBarLayout(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        final ViewConfiguration configuration = ViewConfiguration.get(this);
        scaledTouchSlop = configuration.getScaledTouchSlop();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        /** 设置js可以直接打开窗口 */
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // Pages are always fetched from the network rather than the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        /**
         * 设置Web视图
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. External URLs keep
                // handled as true because another activity takes them. For example, with a
                // Japanese database, a link lacking the Japanese keyword string goes to an
                // ACTION_VIEW intent.
                boolean handled = true;
                if(!url.contains(urlKeyword())) {
                    try {
                        if(StatiaUtil.isErrorActiBook(url)) {
                            url = "https://" + url;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://" + url));
                        startActivity(intent);
                    }
                }
                else {
                    // URLs containing the keyword fall back to the default handling, so they load
                    // inside this WebView.
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
                return handled;
            }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
                // Only non-thumbnail pages are stored, so the next launch reopens the last normal
                // page and not a thumbnail detail.
                currentUrl = url;
				if(!url.contains("detail_thumbview")) {
					settingInfo.setNewsUrl(url);
				}
				loading.setVisibility(View.VISIBLE);
			}

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                currentUrl = url;
                if(!url.contains("detail_thumbview")) {
					settingInfo.setNewsUrl(url);
				}
				// Thumbnail detail pages show no bottom bar; any other finished page shows it
				// again.
				int visibility = View.VISIBLE;
                if(url.contains("detail_thumbview")) {
                    visibility = View.GONE;
                }
                webViewBar.setVisibility(visibility);
                loading.setVisibility(View.GONE);
                // Runs after the load finishes, so canGoBack and canGoForward reflect the new
                // history entry.
                updateButton();
			}

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only the spinner is cleared on error. The bar and buttons keep their state, and
                // currentUrl now names the failing page.
                currentUrl = failingUrl;
                loading.setVisibility(View.GONE);
            }
		});

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setOnScrollListner(this);
        // Loads the URL restored in initParams. It is stored again unless it is a thumbnail detail
        // page.
        webView.loadUrl(currentUrl);
        if(!currentUrl.contains("detail_thumbview")) {
            settingInfo.setNewsUrl(currentUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the activity only when there is nothing
        // to go back to.
        if(webView.canGoBack()) {
            webView.goBack();
        }
        else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

	/**
	 * Swaps each arrow between its active style drawable and its disabled drawable, based on the
	 * WebView's history.
	 */
	private void updateButton() {
		if(webView.canGoBack()) {
            backwordIV.setBackgroundResource(R.drawable.btn_news_backword_style);
        }
        else {
            backwordIV.setBackgroundResource(R.drawable.icon_backword_disabled);
        }

        if(webView.canGoForward()) {
            forwardIV.setBackgroundResource(R.drawable.btn_news_forword_style);
        }
        else {
            forwardIV.setBackgroundResource(R.drawable.icon_forword_disabled);
        }
	}

    private void showBottomBar() {
        webViewBar.clearAnimation();
        // The Y offset runs from 1.0 to 0.0 of the bar's own height, sliding it up from below into
        // place over 100 ms.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        // Visibility is switched only after the animation's duration has passed, so a VISIBLE
        // check in onScrollChanged still sees the old state during the slide.
        webViewBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                webViewBar.setVisibility(View.VISIBLE);
            }
        }, animation.getDuration());
        webViewBar.startAnimation(animation);
    }

    private void hideBottomBar() {
        webViewBar.clearAnimation();
        // Mirror of showBottomBar: the bar slides from its place down by its own height, then
        // becomes GONE after the same 100 ms.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(100);
        webViewBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                webViewBar.setVisibility(View.GONE);
            }
        }, animation.getDuration());
        webViewBar.startAnimation(animation);
    }

    @Override
    public void onScrollChanged(int scrollT, int oldScrollT) {
        // Both positions must be above zero; a scroll reaching or leaving the very top goes to the
        // "still" branch, which brings the bar back.
        if (scrollT > 0 && oldScrollT > 0) {
            // Content height is in CSS pixels and getScale converts it to screen pixels. For
            // example, 1000 at scale 2.0 gives 2000; a 1500 px view scrolled by 500 also gives
            // 2000, so the difference is 0 and the bottom is reached.
            float webViewContentHeight = webView.getContentHeight() * webView.getScale();
            float webViewCurrentHeight = webView.getMeasuredHeight() + webView.getScrollY();
            if(webViewContentHeight - webViewCurrentHeight <= 0) {
                //bottom
                if(webViewBar != null && webViewBar.getVisibility() == View.VISIBLE) {
                    hideBottomBar();
                }
            }
            else if(scrollT - oldScrollT > scaledTouchSlop) {
                //down
                if(webViewBar != null && webViewBar.getVisibility() == View.VISIBLE) {
                    hideBottomBar();
                }
            }
            else if(scrollT - oldScrollT < -scaledTouchSlop) {
                //up
                if(webViewBar != null && (webViewBar.getVisibility() != View.VISIBLE) && !currentUrl.contains("detail_thumbview")) {
                    showBottomBar();
                }
            }
        }
        else {
            //still
            if(webViewBar != null && webViewBar.getVisibility() != View.VISIBLE && !currentUrl.contains("detail_thumbview")) {
                showBottomBar();
            }
        }
    }

    /**
     * 提示无网络连接
     */
    private void showNoNetwork() {
        // Both the OK button and the back key dismiss the dialog, clear the field and close the
        // activity, so the user can't stay on the page offline.
        if(dialog == null) {
            dialog = DialogUtil.createMessageDialog(this, getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_TITLE), getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC), getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(NewsActivity.this.dialog != null) {
                        NewsActivity.this.dialog.dismiss();
                        NewsActivity.this.dialog = null;
                    }
                    finish();
                    overridePendingTransition(0, 0);
                }
            }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Only the back key is consumed; other keys return false and reach the
                    // dialog's default handling.
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        if(NewsActivity.this.dialog != null) {
                            NewsActivity.this.dialog.dismiss();
                            NewsActivity.this.dialog = null;
                        }
                        finish();
                        overridePendingTransition(0, 0);
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lays out the bar again for the new orientation, using the current page to decide whether
        // it stays hidden.
        setBottomBarLayout(newConfig.orientation);
    }

    /**
     * 根据屏幕方向设置底栏布局
     * @param orientation
     */
    private void setBottomBarLayout(int orientation) {
        // The bar is hidden first. Orientation-specific sizes are applied only when deviceType is
        // 1 or a thumbnail detail page is current, and in that case the bar is shown again only
        // off thumbnail pages. In every other case it keeps its inflated layout and is simply
        // shown.
        webViewBar.setVisibility(View.GONE);
        if(application.deviceType == 1 || currentUrl.contains("detail_thumbview")) {
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    setbottomBarPortraitUI();
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    setbottomBarLandUI();
                    break;

                // Undefined orientations leave the layout untouched, but the visibility rule after
                // the switch still applies.
                default:
                    break;
            }
            if(!currentUrl.contains("detail_thumbview")) {
                webViewBar.setVisibility(View.VISIBLE);
            }
        }
        else
            webViewBar.setVisibility(View.VISIBLE);
    }

    /**
     * bottombar适配竖屏UI
     */
    private void setbottomBarPortraitUI() {
        // Portrait bar: 60 dp tall and pinned to the bottom, with the 30 dp scan icon centred and
        // 5 dp above and 2.5 dp below it.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 60));
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webViewBar.setLayoutParams(layout);

        RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 30), DisplayUtil.dip2px(this, 30));
        imageLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageLayout.setMargins(0, DisplayUtil.dip2px(this, 5), 0, DisplayUtil.dip2px(this, 2.5f));
        scanIV.setLayoutParams(imageLayout);
    }

    /**
     * bottombar适配横屏UI
     */
    private void setbottomBarLandUI() {
        // Landscape bar is 10 dp shorter than in portrait, so the 30 dp scan icon has no margins.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 50));
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webViewBar.setLayoutParams(layout);

        RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 30), DisplayUtil.dip2px(this, 30));
        imageLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageLayout.setMargins(0, 0, 0, 0);
        scanIV.setLayoutParams(imageLayout);
    }

    /**
     * 按数据库语言取得URL关键字
     * @return 站内链接的关键字
     */
    private String urlKeyword() {
        // Compares the stored database language with "ja" and "zh", the language codes of these
        // locales. Any other value, including null, falls through to the English keyword string.
        return TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage()) ?
                getResources().getString(R.string.cocoar2_news_ja) :
                TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage()) ?
                        getResources().getString(R.string.cocoar2_url_zh_rCN) : getResources().getString(R.string.cocoar2_news_en);
    }
}
