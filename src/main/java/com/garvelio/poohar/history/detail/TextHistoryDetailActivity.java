package com.garvelio.poohar.history.detail;

import android.text.TextUtils;
import android.widget.TextView;

import com.garvelio.poohar.R;

/**
 * Shows a text content's display text, with its name, link and share.
 */
public class TextHistoryDetailActivity extends ImageHistoryDetailActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.text_history_detail;
    }

    @Override
    protected int getScreenNameId() {
        return R.string.screen_name_aro_history_detail;
    }

    @Override
    protected void load() {
        // Decoded as scan.ui.TextLayout does: &amp; last, so each entity is decoded only once.
        ((TextView) findViewById(R.id.textViewDisplay)).setText(TextUtils.isEmpty(aroInfo.displayText) ? ""
                : aroInfo.displayText.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&"));
    }

    /** The SNS text (or a full-width space) on the first line, then the display text. */
    @Override
    protected String getShareMessage() {
        String shareMessage = TextUtils.isEmpty(aroInfo.snsMessage) ? "　\r\n" : aroInfo.snsMessage + "\r\n";
        if (!TextUtils.isEmpty(aroInfo.displayText)) {
            shareMessage += aroInfo.displayText;
        }
        return shareMessage;
    }
}
