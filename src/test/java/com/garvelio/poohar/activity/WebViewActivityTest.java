/*
 * Robolectric tests that open WebViewActivity the way the other screens do. openLink starts it
 * through StatiaUtil from a plain Activity, captures the started intent and builds the browser
 * activity from it. One test checks that a link is loaded, the progress bar shows, Share sends the
 * message with the link, and Close finishes the activity. The other checks that an empty link
 * loads nothing, disables sharing and keeps the activity open.
 */
package com.garvelio.poohar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.util.StatiaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** Opens a content's link the way the history and scan screens do (link mode "0"). */
    private WebViewActivity openLink(String link) {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        AroInfo aro = new AroInfo();
        aro.linkAddress = link;
        aro.openLinkMode = "0";
        aro.snsMessage = "Look at this";
        // With link mode "0", the activity is expected to start for result with request code 4, as
        // asserted below.
        StatiaUtil.openLinkAddress(opener, aro, StatiaUtil.getLinkAddress(aro), null);
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        // setup runs the activity's lifecycle through resume, so onCreate reads the captured
        // intent.
        return Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
    }

    @Test
    public void linkIsShownAndShared() {
        String link = "http://localhost:8733/page.html";
        WebViewActivity browser = openLink(link);
        WebView webView = browser.findViewById(R.id.webview);
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.webview_progress_bar).getVisibility());

        browser.findViewById(R.id.btn_share_webview).performClick();
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        // createChooser wraps the ACTION_SEND intent in EXTRA_INTENT, so it has to be unwrapped
        // before checking.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected share text is snsMessage, then CRLF, then the link.
        assertEquals("Look at this\r\n" + link, send.getStringExtra(Intent.EXTRA_TEXT));

        browser.findViewById(R.id.btn_close_webview).performClick();
        assertEquals(true, browser.isFinishing());
    }

    @Test
    public void emptyLinkLoadsNothing() {
        WebViewActivity browser = openLink("");
        // A null last URL means loadUrl was never called.
        assertNull(shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, browser.findViewById(R.id.webview_progress_bar).getVisibility());
        assertFalse(browser.findViewById(R.id.btn_share_webview).isEnabled());
        assertFalse(browser.isFinishing());
    }
}
