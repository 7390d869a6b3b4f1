package com.garvelio.poohar.ui;

/**
 * Callback for a change of the vertical scroll position, with the new and the old top.
 */
public interface IOnScrollListner {

	void onScrollChanged(int scrollT, int oldScrollT);
}
