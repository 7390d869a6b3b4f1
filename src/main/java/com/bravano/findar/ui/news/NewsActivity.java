/*
 * Shows the news web page in a WebView. It starts from the URL that SettingInfo last stored and
 * writes each page that starts or finishes loading back to it, except pages whose URL contains
 * "detail_thumbview". The WebViewClient keeps currentUrl in step with the page and shows the
 * loading overlay from onPageStarted until onPageFinished or an error. Back steps through the
 * WebView history before closing. Each bottom bar button leaves this screen by finishing it
 * without a transition animation, and all but scan start the chosen activity first.
 */
package com.bravano.findar.ui.news;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bravano.findar.R;
import com.bravano.findar.application.AppApplication;
import com.bravano.findar.entity.SettingInfo;
import com.bravano.findar.ui.BaseActivity;
import com.bravano.findar.ui.history.HistoryFragmentActivity;
import com.bravano.findar.ui.push.PushListActivity;
import com.bravano.findar.ui.setting.SettingActivity;
import com.bravano.findar.util.DialogUtil;
import com.bravano.findar.util.NetworkUtil;
import com.bravano.findar.view.BottomBar;

import java.util.Locale;

/**
 * 功能说明： 最新消息
 */
public class NewsActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener {

    private AppApplication application;
    private SettingInfo settingInfo;
    private WebView webView;
    private Dialog dialog;
    private int scaledTouchSlop;
    private BottomBar bottomBar;
    private RelativeLayout loading;
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // The init steps run in this order because initWebView needs currentUrl from initParams
        // and the WebView found by initViews, and initEventListeners needs the loading overlay.
        initParams();
        initViews();
        initWebView();
        initEventListeners();
    }

    private void initParams() {
        application = (AppApplication) getApplication();
        settingInfo = new SettingInfo(this);

        // The start page is whatever URL was last saved through setNewsUrl, so reopening the
        // screen resumes on the last saved page.
        currentUrl = settingInfo.getNewsUrl();

        // A missing connection only raises the dialog; onCreate still builds the WebView and loads
        // currentUrl, and only the dialog's OK or back key closes the activity.
        if (!NetworkUtil.isConnected(this)) {
            showNoNetwork();
        }
    }

    private String getNewsUrl() {
        String url = getResources().getString(R.string.findar_url);
        String userID = "";
        if (getResources().getBoolean(R.bool.isMyapp)) {
            userID = getResources().getString(R.string.user_id);
        }

        if (TextUtils.equals(settingInfo.getLanguage(), Locale.JAPANESE.getLanguage())) {
            url += "top.html?type=0&activity_language=jp&user_id=" + userID + "&version=810";
        } else if (settingInfo.isSimplifiedChinese()) {
            url += "top.html?type=0&activity_language=zh&user_id=" + userID + "&version=810";
        } else if (settingInfo.isTraditionalChinese()) {
            url += "top.html?type=0&activity_language=tw&user_id=" + userID + "&version=810";
        } else {
            url += "top.html?type=0&activity_language=en&user_id=" + userID + "&version=810";
        }

        return url;
    }

    private void initEventListeners() {
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，避免穿透加载遮罩
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the news button is highlighted again whenever this screen
        // returns to the front.
        bottomBar.setNewsBtnLight();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.news_webview);
        loading = (RelativeLayout) findViewById(R.id.news_loading);
        bottomBar = (BottomBar) findViewById(R.id.webview_bottombar);
        // The bar calls back into the onClick* methods below through this public field.
        bottomBar.onBottonBarClickListener = this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        ViewConfiguration configuration = ViewConfiguration.get(this);
        scaledTouchSlop = configuration.getScaledTouchSlop();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // the screen; pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE sends every load to the network instead of the HTTP cache, so the news
        // content is fetched fresh each time.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default, which returns false, so links keep loading inside this
                // WebView and pass through onPageStarted below.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Both start and finish record the URL, so currentUrl and the stored URL follow
                // redirects and link clicks as they happen.
                currentUrl = url;

                // 資源切換界面不存入 settingInfo
                if (!url.contains("detail_thumbview")) {
                    settingInfo.setNewsUrl(url);
                }
                // Shown for the whole load and hidden again in onPageFinished or onReceivedError.
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                currentUrl = url;

                // 資源切換界面不存入 settingInfo
                if (!url.contains("detail_thumbview")) {
                    settingInfo.setNewsUrl(url);
                }
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failing URL becomes currentUrl but is not written to settingInfo here;
                // hiding the overlay keeps it from staying over the error page.
                currentUrl = failingUrl;
                loading.setVisibility(View.GONE);
            }
        });

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new WebChromeClient());
        // currentUrl must already hold the start URL read in initParams at this point.
        webView.loadUrl(currentUrl);

        // The start URL is written back at once, with the same detail_thumbview exclusion as the
        // page callbacks.
        if (!currentUrl.contains("detail_thumbview")) {
            settingInfo.setNewsUrl(currentUrl);
        }
    }

    // 重写回退键
    @Override
    public void onBackPressed() {
        // Web history is unwound one page at a time; only when there is no history left does the
        // activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            // 去掉Activity切换效果
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 无网络对话框
     */
    private void showNoNetwork() {
        // The null check stops a second dialog from opening while one is on screen; both OK and
        // back clear the field again before finishing.
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(this, getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_TITLE), getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC), getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    finish();
                    overridePendingTransition(0, 0);
                }
            }, -1);
            // Only the back key is consumed by returning true; other keys fall through to the
            // dialog's default handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    boolean flag = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        finish();
                        overridePendingTransition(0, 0);
                        flag = true;
                    }
                    return flag;
                }
            });
            dialog.show();
        }
    }

    private String urlKeyword() {
        return getResources().getString(R.string.findar_url);
    } // end method urlKeyword

    @Override
    public void onClickHistoryBtn() {
        // Each of these bottom bar handlers starts its target and then finishes this activity, so
        // the news screen does not stay in the back stack.
        Intent intent = new Intent();
        intent.setClass(mContext, HistoryFragmentActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickScanBtn() {
        // Scan starts nothing: finishing this activity returns to the activity below it in the
        // back stack.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickSettingBtn() {
        Intent intent = new Intent();
        intent.setClass(mContext, SettingActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickNewsBtn() {

    }

    @Override
    public void onClickPushBtn() {
        Intent intent = new Intent();
        intent.setClass(mContext, PushListActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
} // end activity class
