package com.garvelio.poohar.ui;

/**
 * Callback for a scroll position change, with l and t passed as given.
 */
public interface IOnScrollListner {

	void onScrollChanged(int l, int t);
}
