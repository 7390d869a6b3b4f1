package com.garvelio.poohar.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * Builds the app's dialogs; the caller shows them. A null title gives a dialog without one; the
 * message is drawn in textColor (callers pass Color.WHITE).
 */
public class DialogUtil {

	public static Dialog createMessageDialog(Context context, String title, String message,
			String buttonText, OnClickListener listener, int textColor) {
		// A null title leaves the title out. Only the message is tinted here; the title keeps the
		// theme's color.
		return new AlertDialog.Builder(context).setTitle(title)
				.setMessage(colored(message, textColor))
				.setPositiveButton(buttonText, listener).create();
	}

	public static Dialog createConfirmDialog(Context context, String title, String message,
			String yesText, String noText, OnClickListener yesListener, OnClickListener noListener,
			int textColor) {
		// Each button closes the dialog after its listener runs; a null listener only closes it.
		return new AlertDialog.Builder(context).setTitle(title)
				.setMessage(colored(message, textColor))
				.setPositiveButton(yesText, yesListener)
				.setNegativeButton(noText, noListener).create();
	}

	/**
	 * A dialog around the given content view, such as a picker.
	 */
	public static Dialog createRandomDialog(Context context, String title, String okText,
			String cancelText, OnClickListener okListener, OnClickListener cancelListener,
			View content, int textColor) {
		// Unlike in the other builders, the title is tinted too. The null check is needed because
		// colored cannot take null.
		return new AlertDialog.Builder(context).setTitle(title == null ? null : colored(title, textColor))
				.setView(content)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).create();
	}

	/**
	 * text must not be null, so every message passed to the builders must be non-null. The span
	 * covers the whole text.
	 */
	private static CharSequence colored(String text, int color) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
