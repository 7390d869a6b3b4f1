/*
 * Shows a web page in an embedded WebView with a progress bar and close, back, forward and share
 * buttons. onCreate reads the link and share text from the launching intent, configures the view,
 * wires the listeners and then loads the link. The WebViewClient updates back and forward after
 * each page finishes, and the chrome client drives the progress bar. The back key walks the
 * WebView's history before leaving the screen, and onDestroy releases the WebView before the base
 * class removes the activity from the stack.
 */
package com.garvelio.poohar.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.garvelio.poohar.R;
import com.garvelio.poohar.util.ShareUtil;

/**
 * The in-app browser for content links: opens the extra "link_address" and shares it with the
 * extra "SNS_MESSAGE". An empty link loads nothing and leaves a blank page.
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private ImageButton closeBtn;
	private ImageButton backBtn;
	private ImageButton forwardBtn;
	private ImageButton shareBtn;

	/**
	 * Null when the extra is absent; TextUtils.isEmpty treats null and "" alike, so both reach the
	 * blank-page branch at the end of onCreate.
	 */
	private String linkAddress;
	private String snsMessage;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_webview);

		linkAddress = getIntent().getStringExtra("link_address");
		snsMessage = getIntent().getStringExtra("SNS_MESSAGE");

		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
		closeBtn = (ImageButton) findViewById(R.id.btn_close_webview);
		backBtn = (ImageButton) findViewById(R.id.btn_back_webview);
		forwardBtn = (ImageButton) findViewById(R.id.btn_forward_webview);
		shareBtn = (ImageButton) findViewById(R.id.btn_share_webview);

		// JavaScript and DOM storage let script-driven pages run; wide viewport with overview mode
		// fits a desktop-width page to the screen, and pinch zoom works without on-screen zoom
		// buttons.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		// Pages open inside this view; the bar follows the history after each page.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Read after the page has finished, so the history already includes it.
				backBtn.setEnabled(webView.canGoBack());
				forwardBtn.setEnabled(webView.canGoForward());
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides at 100 and shows again when a new load reports less.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		forwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		// Shares two lines, as the detail screens do: the SNS text (a full-width space when
		// empty), then the link.
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = TextUtils.isEmpty(snsMessage) ? "　" : snsMessage;
				// Only reachable with a link, since the share button is disabled when linkAddress
				// is empty.
				ShareUtil.shareText(WebViewActivity.this, message + "\r\n" + linkAddress);
			}
		});

		// There is no history before the first page; onPageFinished turns these on as pages are
		// visited.
		backBtn.setEnabled(false);
		forwardBtn.setEnabled(false);
		if (TextUtils.isEmpty(linkAddress)) {
			// No load runs, so no progress callback would ever hide the bar.
			progressBar.setVisibility(View.GONE);
			shareBtn.setEnabled(false);
		} else {
			webView.loadUrl(linkAddress);
		}
	}

	@Override
	public void onBackPressed() {
		// The back key steps back through visited pages and leaves only from the first one.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy, while the activity still exists.
		webView.destroy();
		super.onDestroy();
	}
}
