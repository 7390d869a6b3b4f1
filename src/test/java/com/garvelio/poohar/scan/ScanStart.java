/*
 * Launches ScanActivity with the launcher intent and prints what ends up on screen, without
 * asserting anything. start waits for a dialog or a time limit, then prints the window's view
 * tree, every dialog shown, and the latest toast. print walks the tree depth first, and name
 * labels each view with its class and resource entry name.
 */
package com.garvelio.poohar.scan;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start under Robolectric (mvn -q test -Dtest=ScanStart): launches ScanActivity with
 * the launcher intent, as Android would, lets the main looper run, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanStart {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), ScanActivity.class);
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, launcher).setup().get();
		// AR init runs on background threads; give it a few seconds to answer
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
			// Each round runs queued main-looper tasks, then sleeps 20 ms. 250 rounds cap the wait
			// at about 5 s, and the loop ends early once any dialog exists.
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle runs anything posted after the final poll.
		shadowOf(getMainLooper()).idle();
		StringBuilder out = new StringBuilder("=== Screen: ").append(activity.getClass().getName()).append('\n');
		print(activity.getWindow().getDecorView(), "", out);
		// getShownDialogs also returns dismissed dialogs, hence the showing or closed label.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			out.append("=== Dialog").append(dialog.isShowing() ? " (showing)" : " (closed)").append('\n');
			print(dialog.getWindow().getDecorView(), "", out);
		}
		if (ShadowToast.shownToastCount() > 0) {
			out.append("=== Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		// The test passes unless launching or printing throws.
		System.out.print(out);
	}

	private static void print(View view, String indent, StringBuilder out) {
		// The root, with an empty indent, is always printed in full. A hidden descendant is
		// printed as one marked line, and its subtree is skipped.
		if (view.getVisibility() != View.VISIBLE && !indent.isEmpty()) {
			out.append(indent).append(name(view)).append(view.getVisibility() == View.GONE ? " [gone]" : " [invisible]").append('\n');
			return;
		}
		out.append(indent).append(name(view));
		// Text is appended only when it is non-empty.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		}
		out.append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level adds two spaces of indent.
				print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
			}
		}
	}

	private static String name(View view) {
		String id = "";
		// Only positive ids are looked up, so NO_ID (-1) views get the class name alone.
		if (view.getId() > 0) {
			try {
				// getResourceEntryName throws a RuntimeException for an id with no resource entry,
				// and the view then keeps just its class name.
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				id = "";
			}
		}
		return view.getClass().getSimpleName() + id;
	}
}
