/*
 * Opens each kind of history detail screen the way a user reaches it. A content is stored, its
 * server record and media are written into the folder the ContentServer serves, and the history
 * list is opened with its first row clicked. The intent that row started is then used to build the
 * detail activity. Assertions read that activity's views, shadow media players, fields read by
 * reflection, and the intents it starts. The image, plural image and 3D screens fetch their files
 * over HTTP; sound and video are handed the URL; text and snapshot screens use stored data and
 * local files.
 */
package com.garvelio.poohar.history.detail;

import static com.garvelio.poohar.history.HistoryFragmentActivityTest.serve;
import static com.garvelio.poohar.history.HistoryFragmentActivityTest.store;
import static com.garvelio.poohar.history.HistoryFragmentActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.ar3d.RenderModel;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.history.ar3d.Static3DRenderer;
import com.garvelio.poohar.scan.InitApp;
import com.garvelio.poohar.service.AroService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.ContentServer;

/** Each detail screen opened from its history row, with its content from the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDetailTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private File data;
    /**
     * Set by openFromRow to the opened detail activity's controller, so the video test can drive a
     * configuration change on that same activity.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        data = tmp.newFolder();
        new File(data, "aros").mkdirs();
        // media/ holds the files that the aroURLs point at.
        new File(data, "media").mkdirs();
        server = new ContentServer(data);
        server.start(8733);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DEVICE_ID", "dev1").commit();
        new InitApp().initSdCardDirs();
    }

    @After
    public void stopServer() {
        server.stop();
        AroDao.getInstance(context).close();
        SnapshotDao.getInstance(context).close();
    }

    /**
     * Writes a PNG that is width pixels wide and 8 high. Tests read the width back from the shown
     * bitmap to tell which file reached the view (40, 20 or 30, 50).
     */
    private void image(File file, int width) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Stores the content with the server's record, taps its row and opens the screen the row starts. */
    private <T extends Activity> T openFromRow(AroInfo aro, Class<T> expected) throws Exception {
        // Called again after aro(), so fields changed since store() are passed to the service: the
        // URL, imageNames, displayText, song name or artist.
        AroService.getInstance(context).addAroInfo(aro);
        // The upd_time equals the stored updateTime, so the server record is not newer than what
        // was stored.
        serve(data, aro.aroId, aro.aroName, aro.aroType, "2026-01-01 00:00:00");
        final HistoryFragmentActivity history = Robolectric.buildActivity(HistoryFragmentActivity.class).setup().get();
        waitFor(() -> history.contents != null);
        // The first list inside item_detail_container is the contents list; the content to open is
        // at position 0.
        ListView listView = history.findViewById(R.id.item_detail_container).findViewById(android.R.id.list);
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        // The row click starts the detail screen for a result. The assertion checks that the
        // content's type picked the expected screen.
        Intent intent = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building the expected class from that same intent gives the detail activity the extras
        // the row put in it.
        ActivityController<T> opened = Robolectric.buildActivity(expected, intent).setup();
        controller = opened;
        return opened.get();
    }

    /**
     * Stores the content with history "1", then replaces the URL on the returned object only.
     * openFromRow stores it again with that URL.
     */
    private AroInfo aro(String id, String name, String type, String url) {
        AroInfo aro = store(context, id, name, type, "1");
        aro.aroURL = url;
        return aro;
    }

    @Test
    public void imageDetailShowsTheImageDownloadedFromTheServer() throws Exception {
        // 40 pixels wide, so the width seen in the view proves that this file was the one shown.
        image(new File(data, "media/i.png"), 40);
        final ImageHistoryDetailActivity activity = openFromRow(aro("i1", "Picture", "4", "http://localhost:8733/media/i.png"),
                ImageHistoryDetailActivity.class);
        final ImageView imageView = activity.findViewById(R.id.thum_image_view);
        // The test waits for the view to turn visible before reading its drawable.
        waitFor(() -> imageView.getVisibility() == View.VISIBLE);
        assertEquals(40, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
        assertEquals("Picture", ((TextView) activity.findViewById(R.id.tv_content_name)).getText().toString());
        // The downloaded file is also kept at the content's own media path.
        assertTrue(new File(AppFileUtil.getAroPath("i1", "http://localhost:8733/media/i.png")).isFile());
    }

    @Test
    public void pluralImageDetailSwipesToEveryStoredImage() throws Exception {
        image(new File(data, "media/p/p1.png"), 20);
        image(new File(data, "media/p/p2.png"), 30);
        AroInfo aro = aro("p1", "Pictures", "4", "http://localhost:8733/media/p/p1.png");
        // imageNames lists, comma separated, files that sit beside the URL's file in media/p. The
        // pager is expected to have one page per name.
        aro.imageNames = "p1.png,p2.png";
        final PluralImageHistoryDetailActivity activity = openFromRow(aro, PluralImageHistoryDetailActivity.class);
        final ViewPager pager = activity.findViewById(R.id.plural_image_viewpager);
        waitFor(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals(2, pager.getAdapter().getCount());
        // instantiateItem builds page 1 in a throwaway container. Its 30-pixel width shows that
        // the page is p2.png.
        ImageView second = (ImageView) pager.getAdapter().instantiateItem(new FrameLayout(activity), 1);
        assertEquals(30, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void textDetailShowsTheDisplayTextAndSharesIt() throws Exception {
        AroInfo aro = aro("t1", "Words", "1", "");
        // The entity is decoded for display, but the shared text keeps it exactly as stored.
        aro.displayText = "Low tide &amp; high tide";
        TextHistoryDetailActivity activity = openFromRow(aro, TextHistoryDetailActivity.class);
        assertEquals("Low tide & high tide", ((TextView) activity.findViewById(R.id.textViewDisplay)).getText().toString());
        activity.findViewById(R.id.share_layout).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // displayText takes the place that the URL has in the contents list's share text.
        assertEquals("Look at Words\r\nLow tide &amp; high tide", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void soundDetailPlaysTheSoundAndRetriesAfterAnError() throws Exception {
        String url = "http://localhost:8733/media/s.mp3";
        // Registers the URL with the shadow player as 60000 ms long with no preparation delay.
        // Setting it as the data source then succeeds and the player can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AroInfo aro = aro("s1", "Song", "5", url);
        aro.songName = "The song";
        aro.artist = "The band";
        SoundHistoryDetailActivity activity = openFromRow(aro, SoundHistoryDetailActivity.class);
        // Idling lets the prepared callback run, after which the player is expected to be started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The song", ((TextView) activity.findViewById(R.id.sound_tittle_name)).getText().toString());
        assertEquals("The band", ((TextView) activity.findViewById(R.id.sound_artist_name)).getText().toString());
        // The MediaPlayer is a field of the sound view, read by reflection because the test cannot
        // reach it otherwise.
        MediaPlayer player = ReflectionHelpers.getField(activity.findViewById(R.id.thum_sound_view), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // While playing, the play button shows the pause drawable.
        assertEquals(R.drawable.btn_video_pause_style,
                shadowOf(activity.findViewById(R.id.mPlayButton).getBackground()).getCreatedFromResId());

        // the player fails (as a real player: calls in a wrong state throw): OK on the error dialog loads the sound again
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // a retry that cannot even open the sound stops the progress loop; OK tries again with a new player
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(url)), new IOException("gone"));
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the failed reload, and anything it posts within one second, run before the next OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the last OK a dialog is still showing, since the sound still cannot be opened.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void videoDetailLoadsTheContentsVideo() throws Exception {
        VideoHistoryDetailActivity activity = openFromRow(aro("v1", "Clip", "100", "http://localhost:8733/media/v.mp4"),
                VideoHistoryDetailActivity.class);
        VideoView videoView = activity.findViewById(R.id.mVideoView);
        // The shadow VideoView records the URI it was given; the content's URL must reach it
        // unchanged.
        assertEquals("http://localhost:8733/media/v.mp4", shadowOf(videoView).getVideoURIString());
        assertEquals("Clip", ((TextView) activity.findViewById(R.id.tv_content_name)).getText().toString());
        // full screen: the activity asks for landscape, the device turns, the video goes on where it was
        videoView.seekTo(3000);
        activity.findViewById(R.id.mFullscreenButton).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Swaps width and height. The height is read from the activity's own configuration because
        // turned's width was already overwritten on the line before.
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
        // configurationChange either delivers the change to the same instance or recreates the
        // activity. The identity check shows that the activity handled the turn itself.
        controller.configurationChange(turned);
        assertTrue(controller.get() == activity);
        // The 3000 ms position set before going full screen is still there after the turn.
        assertEquals(3000, videoView.getCurrentPosition());
    }

    @Test
    public void aro3dDetailParsesTheObjAndHandsItToTheRenderer() throws Exception {
        // The served 3D content: a zip holding an OBJ with one quad face, four vertices, two
        // texture coordinates and one normal, plus the MTL it names.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "media/cube.zip")));
        zip.putNextEntry(new ZipEntry("cube.obj"));
        zip.write(("mtllib cube.mtl\nv 0 0 0\nv 2 0 0\nv 2 1 0\nv 0 1 0\nvt 0 0\nvt 1 1\nvn 0 0 1\n"
                + "usemtl red\nf 1/1/1 2/2/1 3/2/1 4/1/1\n").getBytes());
        zip.putNextEntry(new ZipEntry("cube.mtl"));
        zip.write("newmtl red\nKd 1 0 0\nd 0.5\n".getBytes());
        zip.close();
        Aro3DHistoryDetailActivity activity = openFromRow(aro("m1", "Model", "6", "http://localhost:8733/media/cube.zip"),
                Aro3DHistoryDetailActivity.class);
        // The renderer is read by reflection. The test waits until the activity has moved it to
        // STATE_INIT_STATIC3D before acting as the GL thread.
        final Static3DRenderer renderer = ReflectionHelpers.getField(activity, "static3DRenderer");
        waitFor(() -> renderer.rendererState == Static3DRenderer.STATE_INIT_STATIC3D);

        // the GL thread's part
        renderer.onSurfaceCreated(null, null);
        // The GL callbacks are called directly with null GL arguments and an 480 by 800 surface.
        renderer.onSurfaceChanged(null, 480, 800);
        // Four frames are drawn by hand; after them the renderer is expected to be in
        // STATE_SHOW_STATIC3D.
        for (int i = 0; i < 4; i++) {
            renderer.onDrawFrame(null);
        }
        assertEquals(Static3DRenderer.STATE_SHOW_STATIC3D, renderer.rendererState);
        RenderModel model = ReflectionHelpers.getField(renderer, "renderModel");
        // x spans 0 to 2 and y spans 0 to 1, so the longest axis is 2.
        assertEquals(2f, model.mLongestAxisLength, 0f);
        // The quad is split into two triangles: 2 triangles × 3 corners × 3 floats = 18.
        assertEquals(2 * 3 * 3, model.mVerticesBuffer.capacity());
        // The same 6 corners with 2 texture-coordinate floats each gives 12.
        assertEquals(2 * 3 * 2, model.mTexCoordsBuffer.capacity());
        // Index 2 is the z of the first normal, taken from vn 0 0 1.
        assertEquals(1f, model.mNormalsBuffer.get(2), 0f);
    }

    @Test
    public void aro3dContentWithoutAnUrlShowsTheBlankUrlDialog() throws Exception {
        // With an empty URL, the screen shows the blank-URL dialog instead of downloading.
        Aro3DHistoryDetailActivity activity = openFromRow(aro("m2", "No model", "6", ""), Aro3DHistoryDetailActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.DOWNLOAD_ERROR_BLANK_URL_DESC),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void snapshotDetailShowsTheSnapshotAndSharesItWithTheContentsText() throws Exception {
        store(context, "a1", "Scanned", "4", "1");
        serve(data, "a1", "Scanned", "4", "2026-01-01 00:00:00");
        // A snapshot record tied to a1, whose snsMessage becomes the share text.
        SnapshotDao.getInstance(context).insert("s1.jpg", "a1", "2026-01-01 10:00:00", "0");
        // The full image is 50 wide and its T_ thumbnail 10 wide.
        image(new File(AppConstants.SNAPSHOT_DIR, "s1.jpg"), 50);
        image(new File(AppConstants.SNAPSHOT_DIR, "T_s1.jpg"), 10);
        final HistoryFragmentActivity history = Robolectric.buildActivity(HistoryFragmentActivity.class).setup().get();
        waitFor(() -> history.contents != null);
        history.findViewById(R.id.image_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the snapshot list is the second list in the container, shown by the segment switch
        ListView listView = (ListView) ((FrameLayout) history.findViewById(R.id.item_detail_container)).getChildAt(1)
                .findViewById(android.R.id.list);
        // Row 0 is the only snapshot stored.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent intent = shadowOf(history).getNextStartedActivityForResult().intent;
        SnapshotHistoryDetailActivity activity = Robolectric.buildActivity(SnapshotHistoryDetailActivity.class, intent).setup().get();

        // An image has been set on image_view from the stored snapshot.
        assertNotNull(((ImageView) activity.findViewById(R.id.image_view)).getDrawable());
        activity.findViewById(R.id.ib_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Snapshot sharing sends the message alone, with the picture's file Uri as EXTRA_STREAM in
        // place of a URL.
        assertEquals("Look at Scanned", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(AppConstants.SNAPSHOT_DIR, "s1.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
