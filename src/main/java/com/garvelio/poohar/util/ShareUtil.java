package com.garvelio.poohar.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareUtil {

	/**
	 * Offers the text to the apps that take ACTION_SEND.
	 */
	public static void shareText(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser has no title and lists every app that accepts plain text.
		activity.startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * Offers the text with the image file attached.
	 */
	public static void shareTextAndImage(Activity activity, String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
