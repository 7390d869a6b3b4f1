/*
 * Replaces the parent's image load with a sound player screen. load fills the song details and
 * sets up HistorySoundView with the duration, the URL and the sharing rule. It starts a thumbnail
 * download only when there is a thumbnail URL. onResume, onPause and onDestroy forward to the
 * view, so the player follows the activity's lifecycle. The full-screen share button uses the
 * parent's isShare guard and getShareMessage text.
 */
package com.garvelio.poohar.history.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.history.task.DownloadSoundThumnailTask;
import com.garvelio.poohar.history.ui.HistorySoundView;
import com.garvelio.poohar.util.ShareUtil;

/**
 * Plays a sound content in HistorySoundView, with its thumbnail, song details, link and share.
 */
public class SoundHistoryDetailActivity extends ImageHistoryDetailActivity {

    private HistorySoundView soundView;
    private DownloadSoundThumnailTask thumnailTask;

    @Override
    protected int getLayoutId() {
        return R.layout.sound_history_detail;
    }

    @Override
    protected int getScreenNameId() {
        return R.string.screen_name_aro_history_detail;
    }

    @Override
    protected void load() {
        // Empty fields fall back to the default text through setDetail; sendTime fills the year
        // row.
        setDetail(R.id.sound_tittle_name, aroInfo.songName);
        setDetail(R.id.sound_album_name, aroInfo.album);
        setDetail(R.id.sound_artist_name, aroInfo.artist);
        setDetail(R.id.sound_year_name, aroInfo.sendTime);
        setDetail(R.id.sound_duration_name, aroInfo.duration);

        final ImageButton fullScreenShareIB = (ImageButton) findViewById(R.id.full_screen_share_button);
        fullScreenShareIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same one-chooser guard as the parent's share button; the parent's onResume
                // clears it.
                if (!isShare) {
                    isShare = true;
                    application.sendSceenName(getString(R.string.screen_name_share));
                    ShareUtil.shareText(SoundHistoryDetailActivity.this, getShareMessage());
                }
            }
        });
        soundView = (HistorySoundView) findViewById(R.id.thum_sound_view);
        soundView.setActivity(this);
        soundView.setFullScreenShareIB(fullScreenShareIB);
        // Same rule as the parent's share layout: both flags must be exactly "1".
        soundView.setShareable(TextUtils.equals(aroInfo.isShare, "1") && TextUtils.equals(aroInfo.isPublic, "1"));
        soundView.setDurationTime(aroInfo.duration);
        soundView.setUrl(aroInfo.aroURL);
        soundView.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full screen covers the details and the bottom bar.
                int visibility = soundView.isFullScreen() ? View.VISIBLE : View.GONE;
                if (soundView.isFullScreen()) {
                    soundView.exitFullScreen();
                } else {
                    soundView.enterFullScreen();
                }
                findViewById(R.id.content_layout).setVisibility(visibility);
                bottomBar.setVisibility(visibility);
            }
        });
        // Runs once the URL, the duration and the sharing rule are set.
        soundView.load();

        // Without a thumbnail URL no task is made and thumnailTask stays null, hence the check in
        // onDestroy.
        if (!TextUtils.isEmpty(aroInfo.thumbnailURL)) {
            thumnailTask = new DownloadSoundThumnailTask();
            thumnailTask.setAroInfo(aroInfo);
            thumnailTask.displayIV = soundView.getmSoundImg();
            thumnailTask.execute();
        }
    }

    /** An empty detail shows the default text. */
    private void setDetail(int id, String text) {
        ((TextView) findViewById(id)).setText(TextUtils.isEmpty(text) ? getString(R.string.sound_detail_default) : text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume has already reset isShare and lit the history button.
        soundView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The parent's onDestroy finds its own task null here, since load was replaced.
        super.onDestroy();
        soundView.clear();
        if (thumnailTask != null) {
            thumnailTask.cancel(true);
        }
    }
}
