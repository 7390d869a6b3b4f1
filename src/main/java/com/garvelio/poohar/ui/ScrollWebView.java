package com.garvelio.poohar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that passes each vertical scroll change (new top, old top) to its listener.
 */
public class ScrollWebView extends WebView {

	/**
	 * Null means no listener. Only one listener is kept, and a new one replaces the old.
	 */
	private IOnScrollListner onScrollListner;

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListner(IOnScrollListner onScrollListner) {
		this.onScrollListner = onScrollListner;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListner != null) {
			// Horizontal offsets are dropped; the listener gets the new and old vertical offsets
			// in pixels.
			onScrollListner.onScrollChanged(t, oldt);
		}
	}
}
