/*
 * ImageButton subclass whose two-argument constructor, the one layout inflation uses, also calls
 * init to register a click listener with an empty body; the other two constructors only call the
 * superclass.
 */
package com.garvelio.poohar.history.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class SnapshotImageButton extends ImageButton {

	public SnapshotImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SnapshotImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SnapshotImageButton(Context context) {
		super(context);
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
}
