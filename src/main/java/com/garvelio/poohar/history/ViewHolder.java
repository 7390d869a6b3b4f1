/*
 * Holds a list row's child views so an adapter can reuse them from the row's tag instead of
 * searching the layout on each bind.
 */
package com.garvelio.poohar.history;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public TextView imageDateTV;
	public TextView imageNameTV;
	public Button shareBtn;
	public ImageView coverIV;
	public ImageView deleteFlagIV;
	public TextView linkTitleTV;
	public TextView linkContentTV;
	public TextView coverTV;
	public View coverMask;
	public TextView durationTV;
	public Button pushBellBtn;
	public TextView pushNumTV;
	public ImageView historyGps;
	public ImageView shadowIV;
	/**
	 * When true, the adapter discards the recycled row and inflates a new one.
	 */
	public boolean needInflate;
}
