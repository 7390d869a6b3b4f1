/*
 * Drives the scan screen through Robolectric against a local content server that serves JSON
 * descriptions and media files out of a temporary folder. Each test writes its content with aro
 * and media, then starts the activity. Because the licence check fails, behindLicence makes the
 * init calls itself. Next, putInView puts a target in front of the camera. waitFor and
 * waitForScanning pump the main looper while background downloads run. frame plays the GL thread's
 * part, and the assertions then read the activity's state, its views, the database and the started
 * intents.
 */
package com.garvelio.poohar.scan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.AppInfo;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.scan.ui.ScanRenderer;
import com.garvelio.poohar.service.AroService;
import com.garvelio.poohar.util.PackageUtil;
import com.vuforia.CameraDevice;
import com.vuforia.Vuforia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.ContentServer;

/** The scan screen's jobs, begun behind the licence check, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
	/**
	 * Must match the port passed to server.start, or every media URL built from it points at
	 * nothing.
	 */
	private static final String MEDIA = "http://localhost:8733/media/";
	/**
	 * Temporary root the server reads from: aros holds one JSON file per content id, media holds
	 * the files fetched through MEDIA.
	 */
	private File data;
	private ContentServer server;
	private ActivityController<ScanActivity> controller;
	private ScanActivity activity;

	/**
	 * A fresh folder and server for each test, so contents written by one test never reach
	 * another.
	 */
	@Before
	public void setUp() throws Exception {
		data = Files.createTempDirectory("scan").toFile();
		new File(data, "aros").mkdirs();
		new File(data, "media").mkdirs();
		server = new ContentServer(data);
		server.start(8733);
	}

	/**
	 * CameraDevice and Vuforia are reached through static calls, so their target and callback are
	 * reset here or they would carry into the next test; stopping the server frees port 8733 for
	 * the next setUp.
	 */
	@After
	public void tearDown() {
		CameraDevice.setTargetInView(null, null);
		CameraDevice.getInstance().stop();
		Vuforia.registerCallback(null);
		server.stop();
	}

	@Test
	public void normalStartShowsTheArInitErrorDialog() throws Exception {
		// Without behindLicence the activity stays where the refused licence left it.
		start(false);
		assertTrue(dialogText().contains(activity.getString(R.string.IO_EXCEPTION_DESC)));
		assertEquals(1, activity.state);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
	}

	@Test
	public void firstRunGoesToTheTutorial() throws Exception {
		// Passing true skips writing AppInfo, so the app still looks freshly installed and the
		// tutorial is started instead of scanning.
		start(true);
		behindLicence();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.garvelio.poohar.tutorial.TutorialActivity", next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFirsetOpen", false));
	}

	@Test
	public void textTargetShowsItsTextAndTheInfoButtonOpensItsDetail() throws Exception {
		aro("11", "1", "\"displayText\":\"Hello from the server\"");
		showContent("11");
		assertEquals("Hello from the server", ((TextView) activity.findViewById(R.id.textViewDisplay)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.text_layout).getVisibility());
		assertNotNull(AroDao.getInstance(activity).queryAll().get(0));
		// A real touch rather than performClick, so the button is reached through the window's
		// touch dispatch.
		tap(R.id.btn_info);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.garvelio.poohar.history.detail.TextHistoryDetailActivity", next.getComponent().getClassName());
		assertEquals("11", ((AroInfo) next.getParcelableExtra("aro_info")).aroId);
		tap(R.id.close_content_btn);
		assertEquals(2, activity.state);
	}

	@Test
	public void imageIsDownloadedAndLoadedAndClosingReturnsToScanning() throws Exception {
		media("img/a.png", png());
		aro("12", "4", "\"aro_path\":\"" + MEDIA + "img/a.png\"");
		recognise("12");
		// The renderer reaches this state only after the download, so the file check below can run
		// without waiting further.
		waitFor(() -> activity.scanRenderer.rendererState == ScanRenderer.STATE_INIT_IMAGE);
		assertTrue(new File(AppFileUtil.getAroPath("12", MEDIA + "img/a.png")).length() > 0);
		// One frame moves the renderer on; the wait then lets main-thread work bring the activity
		// to state 6, and the second frame shows the image.
		frame();
		waitFor(() -> activity.state == 6);
		frame();
		assertEquals(ScanRenderer.STATE_SHOW_IMAGE, activity.scanRenderer.rendererState);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.snapshot_btn).getVisibility());
		activity.findViewById(R.id.close_content_btn).performClick();
		assertEquals(2, activity.state);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_box).getVisibility());
	}

	@Test
	public void aNewImageKeepsTheHundredNewestContents() throws Exception {
		// 99 newer contents, an older one named like the newest and the oldest one
		for (int i = 0; i <= 100; i++) {
			AroInfo stored = new AroInfo();
			stored.aroId = "h" + i;
			stored.aroName = i == 100 ? "oldest" : "name" + i % 99;
			stored.lastPlayTime = String.format("2026/01/01 10:%02d:%02d", 59 - i / 60, 59 - i % 60);
			AroService.getInstance(RuntimeEnvironment.getApplication()).addAroInfo(stored);
		}
		media("img/d.png", png());
		aro("24", "4", "\"aro_path\":\"" + MEDIA + "img/d.png\"");
		recognise("24");
		waitFor(() -> activity.scanRenderer.rendererState == ScanRenderer.STATE_INIT_IMAGE);
		// 101 stored rows plus the new one make 102 before the limit applies, and 100 must remain.
		assertEquals(100, AroDao.getInstance(activity).queryAll().size());
	}

	@Test
	public void severalImagesAreDownloadedAndLoaded() throws Exception {
		media("imgs/p1.png", png());
		media("imgs/p2.png", png());
		// aro_names lists every file of the set; the second file is checked in the content's
		// folder, not under its own URL path.
		aro("13", "4", "\"aro_path\":\"" + MEDIA + "imgs/p1.png\",\"aro_names\":\"p1.png,p2.png\"");
		recognise("13");
		waitFor(() -> activity.scanRenderer.rendererState == ScanRenderer.STATE_INIT_PLURAL_IMAGE);
		assertTrue(new File(AppFileUtil.getAroFoldPath("13"), "p2.png").length() > 0);
		frame();
		waitFor(() -> activity.state == 6);
		frame();
		assertEquals(ScanRenderer.STATE_SHOW_PLURAL_IMAGE, activity.scanRenderer.rendererState);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.plural_image_box).getVisibility());
	}

	@Test
	public void videoIsDownloadedAndLoadedIntoThePlayer() throws Exception {
		// 2048 zero bytes: ShadowMediaPlayer plays from the registered MediaInfo, not from the
		// file's contents.
		media("v/clip.mp4", new byte[2048]);
		aro("14", "100", "\"aro_path\":\"" + MEDIA + "v/clip.mp4\"");
		// The local path depends only on id and URL, so it can be computed and registered before
		// the download creates the file.
		String path = AppFileUtil.getAroPath("14", MEDIA + "v/clip.mp4");
		// 3000 ms long with no preparation delay; without this entry the shadow player has nothing
		// to play for that path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		recognise("14");
		waitFor(() -> activity.scanRenderer.rendererState == ScanRenderer.STATE_INIT_VIDEO);
		frame();
		waitFor(() -> activity.state == 6 && activity.scanRenderer.rendererState == ScanRenderer.STATE_SHOW_VIDEO);
		frame();
		assertEquals(VideoPlayerHelper.MEDIA_STATE.PLAYING, activity.scanRenderer.videoPlayerHelper.getStatus());
	}

	@Test
	public void model3DZipIsDownloadedUnzippedAndParsed() throws Exception {
		// the material lies in a folder that has no entry of its own in the zip
		media("m/cube.zip", zip("cube.obj", "mtllib mat/cube.mtl\nv 0 0 0\nv 1 0 0\nv 0 1 0\nvn 0 0 1\nusemtl red\nf 1//1 2//1 3//1\n",
				"mat/cube.mtl", "newmtl red\nKd 1 0 0\n"));
		aro("15", "6", "\"aro_path\":\"" + MEDIA + "m/cube.zip\"");
		recognise("15");
		waitFor(() -> activity.state == 6);
		// The vertex buffer is filled by the time state 6 is reached; the obj holds one triangle
		// of three vertices.
		assertTrue(activity.scanRenderer.renderModel.mVerticesBuffer.capacity() > 0);
		assertTrue(!new File(AppConstants.ARO_DIR, "cube").exists());
		// Three frames are needed here before the renderer reports the static 3D state.
		frame();
		frame();
		frame();
		assertEquals(ScanRenderer.STATE_SHOW_STATIC3D, activity.scanRenderer.rendererState);
	}

	@Test
	public void model3DZipWithoutAModelAndWithoutACoverShowsThe3DErrorDialog() throws Exception {
		media("m/empty.zip", zip("readme.txt", "no model"));
		aro("22", "6", "\"aro_path\":\"" + MEDIA + "m/empty.zip\"");
		recognise("22");
		waitFor(this::dialogShowing);
		assertTrue(dialogText().contains(activity.getString(R.string.NO_OBJ_FILE_FAILURE_DESC)));
	}

	@Test
	public void soundPlaysInTheSoundLayout() throws Exception {
		media("s/cover.png", png());
		// song.mp3 is never written to the media folder; the player gets it only through the
		// MediaInfo registered below for the remote URL, while the cover is downloaded.
		aro("16", "5", "\"aro_path\":\"" + MEDIA + "s/song.mp3\",\"cover_play_file\":\"" + MEDIA + "s/cover.png\"");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "s/song.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		showContent("16");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sound_layout).getVisibility());
		waitFor(() -> activity.findViewById(R.id.sound_controller).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.sound_progress_bar).getVisibility());
		// The cover is saved to the thumbnail path in the background, so this check must wait
		// rather than assert at once.
		waitFor(() -> new File(AppFileUtil.getThumnailPath("16", MEDIA + "s/cover.png")).length() > 0);
	}

	@Test
	public void webLinkOpensTheInAppBrowserOrAsksInADialog() throws Exception {
		// Two targets that differ in link_open: 17 expects the browser intent, and 18 expects a
		// dialog.
		aro("17", "9", "\"linkaddress\":\"http://localhost:8733/page.html\",\"link_open\":\"0\",\"snsmessage\":\"Look at this\"");
		aro("18", "9", "\"linkaddress\":\"http://localhost:8733/other.html\",\"link_open\":\"1\"");
		showContent("17");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.garvelio.poohar.activity.WebViewActivity", next.getComponent().getClassName());
		assertEquals("http://localhost:8733/page.html", next.getStringExtra("link_address"));
		assertEquals("Look at this", next.getStringExtra("SNS_MESSAGE"));
		// back from the browser, the camera now shows another target
		putInView("18", null);
		// Pausing and resuming brings the screen back to state 3 with the new target in view.
		controller.pause().resume();
		waitForScanning();
		waitFor(() -> activity.state == 6 && dialogShowing());
		assertTrue(dialogText().contains(activity.getString(R.string.scan_weblink)));
	}

	@Test
	public void gpsTargetOutsideItsRadiusWithAppGpsOffAndInside() throws Exception {
		aro("19", "1", "\"displayText\":\"Near the station\"");
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// At latitude 36 the device is one degree, about 111 km, from the target's 35.0 in llr,
		// far outside a radius of 1000.
		here.setLatitude(36.0);
		here.setLongitude(139.0);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		new SettingInfo(app).setMobileGps(true);
		String meta = "{\"aro_id\":\"19\",\"marker_id\":\"m\",\"GPS\":\"1\",\"llr\":\"35.0,139.0,1000\",\"message\":\"Come to the station\"}";
		recognise("19", meta);
		waitFor(() -> activity.findViewById(R.id.gps_outside).getVisibility() == View.VISIBLE);
		assertEquals("Come to the station", ((TextView) activity.findViewById(R.id.gps_out_tv)).getText().toString());

		// With the app's GPS setting off, tapping the outside view brings the dialog asking to
		// turn it on.
		new SettingInfo(app).setMobileGps(false);
		activity.findViewById(R.id.gps_out_allview).performClick();
		waitForScanning();
		waitFor(this::dialogShowing);
		assertTrue(dialogText().contains(activity.getString(R.string.turn_on_app_gps)));

		new SettingInfo(app).setMobileGps(true);
		// 0.001 degree of latitude is about 111 m, inside the 1000 radius, so pressing OK now
		// shows the text content.
		here.setLatitude(35.001);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		clickOk();
		waitForScanning();
		waitFor(() -> activity.state == 6);
		assertEquals("Near the station", ((TextView) activity.findViewById(R.id.textViewDisplay)).getText().toString());
		// closing the scan screen ends the location updates that the GPS checks asked for
		controller.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void snapshotIsSavedToTheSnapshotFolderAndTheDatabase() throws Exception {
		media("img/b.png", png());
		aro("20", "4", "\"aro_path\":\"" + MEDIA + "img/b.png\"");
		recognise("20");
		waitFor(() -> activity.scanRenderer.rendererState == ScanRenderer.STATE_INIT_IMAGE);
		frame();
		waitFor(() -> activity.state == 6);
		// The flash is shown at once on click, and the next frame is needed before the file is
		// written and the flash is hidden.
		activity.findViewById(R.id.snapshot_btn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shutter_flash).getVisibility());
		frame();
		waitFor(() -> activity.state == 6);
		String name = SnapshotDao.getInstance(activity).queryAll().get(0).fileName;
		assertTrue(new File(AppConstants.SNAPSHOT_DIR, name).length() > 0);
		assertEquals(View.GONE, activity.findViewById(R.id.shutter_flash).getVisibility());
	}

	@Test
	public void unknownContentAndAFailedDownloadShowTheirDialogsAndRetry() throws Exception {
		// No aros/99.json exists, so the content has no URL.
		recognise("99"); // the server has no such content
		waitFor(this::dialogShowing);
		assertTrue(dialogText().contains(activity.getString(R.string.DOWNLOAD_ERROR_BLANK_URL_DESC)));
		clickOk();
		assertEquals(2, activity.state);

		aro("21", "4", "\"aro_path\":\"" + MEDIA + "img/c.png\"");
		putInView("21", null);
		waitForScanning();
		waitFor(this::dialogShowing); // the image is not on the server yet
		assertTrue(dialogText().contains(activity.getString(R.string.IO_EXCEPTION_DESC)));
		// Written while the error dialog is open, so the retry started by OK finds the file.
		media("img/c.png", png());
		clickOk();
		waitFor(() -> activity.scanRenderer.rendererState == ScanRenderer.STATE_INIT_IMAGE);
		assertTrue(new File(AppFileUtil.getAroPath("21", MEDIA + "img/c.png")).length() > 0);
	}

	@Test
	public void bottomBarOpensHistorySettingsPushListAndNews() throws Exception {
		start(false);
		behindLicence();
		// buttons and screens are paired by index; each class name is checked by suffix, and the
		// message shows the actual one.
		int[] buttons = { R.id.history_bottom_btn, R.id.setting_bottom_btn, R.id.push_bottom_btn, R.id.news_bottom_btn };
		String[] screens = { "history.HistoryFragmentActivity", "SettingActivity", "push.PushListActivity", "news.NewsActivity" };
		for (int i = 0; i < buttons.length; i++) {
			Thread.sleep(600); // ClickUtil drops taps within 500 ms of the last one
			activity.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith(screens[i]));
		}
	}

	/**
	 * For a normal run, AppInfo is marked as not first install with the current version name
	 * before the launch. This keeps the activity from starting the tutorial. setup() then takes
	 * the activity through create, start and resume.
	 */
	private void start(boolean firstRun) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		if (!firstRun) {
			AppInfo appInfo = new AppInfo(app);
			appInfo.setFirstInstall(false);
			appInfo.setVersionName(PackageUtil.getVersionName(app));
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, ScanActivity.class);
		controller = Robolectric.buildActivity(ScanActivity.class, launcher).setup();
		activity = controller.get();
		// Vuforia refuses the licence: InitVuforiaTask ends in the AR-init error dialog
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
	}

	/** What a successful init would do next, through the program's own calls. */
	private void behindLicence() throws Exception {
		// scanDialogSession is cleared before the init steps, so the error dialog from start does
		// not stay recorded there.
		activity.scanDialogSession.clear();
		assertTrue(activity.doInitTrackers());
		assertTrue(activity.doLoadTrackersData());
		// The callback is registered before onInitARDone, so Vuforia has the session when scanning
		// begins.
		Vuforia.registerCallback(activity.arSession);
		activity.onInitARDone(null);
	}

	private void recognise(String aroId) throws Exception {
		recognise(aroId, null);
	}

	private void recognise(String aroId, String meta) throws Exception {
		start(false);
		behindLicence();
		waitForScanning();
		putInView(aroId, meta);
	}

	private void showContent(String aroId) throws Exception {
		recognise(aroId);
		waitFor(() -> activity.state == 6);
	}

	private void waitForScanning() throws Exception {
		// Moves the looper clock forward up to 10 one-second steps, then fails unless state is 3.
		for (int i = 0; i < 10 && activity.state != 3; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(3, activity.state);
	}

	private void putInView(String aroId, String meta) {
		// With no meta, the default for id 21 is {"aro_id":"21","marker_id":"m21"}, and the target
		// is named target21.
		CameraDevice.setTargetInView(meta != null ? meta : "{\"aro_id\":\"" + aroId + "\",\"marker_id\":\"m" + aroId + "\"}", "target" + aroId);
	}

	/** A finger on the view: a touch dispatched to the window at the view's place. */
	private void tap(int id) {
		// Runs pending posts first, so the view's layout and position are current before they are
		// read.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre of the view: a view at (100, 200) sized 40 by 20 gives (120, 210).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down and up share one time and place, so the gesture is a tap and not a long press or a
		// move.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(getMainLooper()).idle();
	}

	/** The GL thread's part: Robolectric never calls the renderer itself. */
	private void frame() {
		activity.scanRenderer.onDrawFrame(null);
		// Idling afterwards runs whatever the renderer posted to the main thread during the frame.
		shadowOf(getMainLooper()).idle();
	}

	private void waitFor(BooleanSupplier condition) throws Exception {
		// Twenty seconds of wall-clock time. Downloads run on real threads, so the loop sleeps 20
		// ms between checks rather than only advancing the looper clock.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Checks isShowing as well, because an earlier dialog can still be the latest one after it is
	 * dismissed.
	 */
	private boolean dialogShowing() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/**
	 * The cast fails with ClassCastException if the latest dialog is not an AlertDialog.
	 */
	private void clickOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * The text of every TextView in the dialog window is joined, buttons included, so contains
	 * checks can match a message anywhere in it.
	 */
	private String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		StringBuilder text = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	/**
	 * Depth first: a view's own text comes before its children's, each followed by a newline.
	 */
	private void collect(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/**
	 * extra must be one or more JSON members with no leading comma, because it follows history
	 * inside the braces. For example, aro("11", "1", "\"displayText\":\"Hi\"") writes aros/11.json
	 * with aro_name aro11.
	 */
	private void aro(String id, String type, String extra) throws Exception {
		String json = "{\"aro_id\":\"" + id + "\",\"aro_name\":\"aro" + id + "\",\"aro_type\":\"" + type
				+ "\",\"history\":\"1\"," + extra + "}";
		Files.write(new File(data, "aros/" + id + ".json").toPath(), json.getBytes("UTF-8"));
	}

	/**
	 * Parent folders are created, so nested paths such as imgs/p1.png work; the tests request the
	 * file as MEDIA plus the same path.
	 */
	private void media(String path, byte[] bytes) throws Exception {
		File file = new File(data, "media/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	private static byte[] png() throws Exception {
		// A blank 8 by 8 image is enough for a file of non-zero length that decodes as a bitmap;
		// PNG ignores the quality 100.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Arguments alternate entry name and text, so an odd count throws at nameAndText[i + 1]. Only
	 * the named entries are written, with no folder entries.
	 */
	private static byte[] zip(String... nameAndText) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (int i = 0; i < nameAndText.length; i += 2) {
			zip.putNextEntry(new ZipEntry(nameAndText[i]));
			zip.write(nameAndText[i + 1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		// close writes the zip's central directory, which must happen before the bytes are taken.
		zip.close();
		return out.toByteArray();
	}
}
