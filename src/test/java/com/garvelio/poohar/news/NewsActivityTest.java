/*
 * Opens NewsActivity with a news URL saved in SettingInfo and checks three things. It loads that
 * URL. It hides its bar on a downward scroll and shows it again at the top. Back walks the
 * WebView's history before finishing the activity.
 */
package com.garvelio.poohar.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.garvelio.poohar.R;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.ui.ScrollWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @Test
    public void newsOpensItsUrlItsBarFollowsTheScrollAndBackWalksThePages() {
        String top = "http://localhost:8733/news/top.html?type=0&language=en&user_id=&version=802";
        String article = "http://localhost:8733/news/article.html";
        // The activity is expected to load whatever URL SettingInfo holds, query string included,
        // unchanged.
        new SettingInfo(RuntimeEnvironment.getApplication()).setNewsUrl(top);
        Activity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ScrollWebView webView = activity.findViewById(R.id.news_webview);
        View bar = activity.findViewById(R.id.webview_bar);
        assertEquals(top, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Scrolling down from 100 to 400 hides the bar once 200 ms of main-looper time have
        // passed.
        webView.scrollTo(0, 100);
        webView.scrollTo(0, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, bar.getVisibility());
        // (the host's WebView reports no content height, so only the way back to the top is shown here)
        webView.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // the host's WebView keeps no history of its own: record the top page and a link followed from it
        shadowOf(webView).pushEntryToHistory(top);
        shadowOf(webView).pushEntryToHistory(article);
        // With two entries, the first back goes to the top page inside the WebView.
        activity.onBackPressed();
        assertEquals(top, webView.getUrl());
        // With no page left to go back to, the second back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
