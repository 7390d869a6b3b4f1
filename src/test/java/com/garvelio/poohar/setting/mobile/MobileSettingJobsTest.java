/*
 * Tests the mobile settings screens: language, database region, brightness, user info, help and
 * the all-push switch. Each test gets its own ContentServer on port 8733 over a temporary folder.
 * Dialogs are answered with answerDialog. Work that reaches the server is checked with
 * serverState, which polls the state.json the server writes. tearDown stops the server and closes
 * both DAO singletons so each test starts fresh.
 */
package com.garvelio.poohar.setting.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.entity.UserInfo;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MobileSettingJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;
    private AppApplication app;

    @Before
    public void setUp() throws Exception {
        // The cast needs the app's Application class to be AppApplication; the language test calls
        // its onCreate again.
        app = (AppApplication) RuntimeEnvironment.getApplication();
        server = new ContentServer(folder.getRoot());
        server.start(8733);
    }

    @After
    public void tearDown() {
        server.stop();
        AroDao.getInstance(app).close();
        SnapshotDao.getInstance(app).close();
    }

    /**
     * Clicks a button of the latest dialog, which must be an AlertDialog, then idles so work
     * posted by the click handler runs.
     */
    private static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's state.json once it holds what the job sent, waiting up to 10 s. */
    private JSONObject serverState(String key, int size) throws Exception {
        File f = new File(folder.getRoot(), "state.json");
        // The file is re-read every 50 ms until 10 s have passed.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (f.isFile()) {
                JSONObject state = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                // If the key holds an array, it needs at least size entries; otherwise its mere
                // presence is enough. So ("logs", 2) waits for a second log, and ("devices", 0)
                // waits only for the key to exist.
                if (state.optJSONArray(key) == null ? state.has(key) : state.getJSONArray(key).length() >= size) {
                    return state;
                }
            }
        }
        // Throws once the 10 s pass without a match.
        throw new AssertionError("server got no " + key);
    }

    @Test
    public void choosingJapaneseSavesItAndRestartsIntoScanInJapanese() {
        Activity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // English is selected when nothing has been saved yet.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_english)).isChecked());

        activity.findViewById(R.id.rl_japanese).performClick();
        // Japanese is saved only after the confirm dialog's positive button is pressed.
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals("ja", new SettingInfo(app).getLanguage());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), restart.getComponent().getClassName());
        // The screen restarts into ScanActivity and kills its own process; ShadowProcess records
        // the kill.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // the new process starts the application again, which applies the saved language
        app.onCreate();
        // Running onCreate again applies the saved "ja" to the application's resources.
        assertEquals(Locale.JAPANESE, app.getResources().getConfiguration().locale);
        Activity scan = Robolectric.buildActivity(ScanActivity.class, restart).setup().get();
        assertEquals("スキャン", ((TextView) scan.findViewById(R.id.tv_scan)).getText().toString());
    }

    @Test
    public void languageScreenOpensOnAnUnknownSavedLanguage() {
        // "de" is not one of the screen's choices, so English stays selected.
        new SettingInfo(app).saveLanguage("de");
        Activity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_english)).isChecked());
    }

    @Test
    public void choosingChinaClearsContentsTellsTheOldServerAndRestarts() throws Exception {
        AroInfo aro = new AroInfo();
        aro.aroId = "5";
        aro.aroName = "held";
        // Seeds content the switch must clear: an ARO row and a snapshot row, each with a file on
        // disk.
        AroDao.getInstance(app).insert(aro);
        SnapshotDao.getInstance(app).insert("IMG001.jpg", "5", "2026-01-01", "0");
        File shot = new File(AppConstants.SNAPSHOT_DIR, "IMG001.jpg");
        File video = new File(AppConstants.ARO_DIR, "5/video.mp4");
        shot.getParentFile().mkdirs();
        video.getParentFile().mkdirs();
        Files.write(shot.toPath(), new byte[1]);
        Files.write(video.toPath(), new byte[1]);
        // what the previous scan screen left: the server it used and the device id it had there
        FileUtil.saveFile("http://localhost:8733/", "change_db_url");
        // The old device id is saved in both the file and PushInfo.
        FileUtil.saveFile("1001", "pooharDeviceID");
        new PushInfo(app).saveDeviceID("1001");

        Activity activity = Robolectric.buildActivity(DataBaseActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_other)).isChecked());
        activity.findViewById(R.id.rl_china).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        Intent restart = null;
        // Clearing runs in the background, so the restart intent is polled every 20 ms for up to
        // 10 s while the main looper idles.
        for (long end = System.currentTimeMillis() + 10000; restart == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            restart = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ScanActivity.class.getName(), restart.getComponent().getClassName());
        // The database setting is now "zh".
        assertEquals("zh", new SettingInfo(app).getDataBase());
        // Both tables are empty, and the snapshot and video files are gone.
        assertEquals(0, AroDao.getInstance(app).queryAll().size());
        assertEquals(0, SnapshotDao.getInstance(app).queryAll().size());
        assertFalse(shot.exists());
        assertFalse(video.exists());

        // The old server's changeDB call is checked only once the restarted scan screen has been
        // created; serverState waits for it.
        Robolectric.buildActivity(ScanActivity.class, restart).create();
        JSONArray calls = serverState("changeDB", 1).getJSONArray("changeDB");
        // The call carries the old device id, 1001.
        assertEquals("1001", calls.getJSONObject(0).getString("deviceId"));
    }

    @Test
    public void draggingTheBrightnessBarSetsWindowAndSystemBrightness() throws Exception {
        Activity activity = Robolectric.buildActivity(BrightnessActivity.class).setup().get();
        SeekBar bar = activity.findViewById(R.id.sb_brightness);
        // The bar's progress is an offset above this minimum.
        int minimum = DeviceUtil.getMinimumScreenBrightnessSetting(activity);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();

        drag.onStartTrackingTouch(bar);
        bar.setProgress(100);
        // With progress 100 the system brightness becomes minimum + 100 in manual mode, and the
        // window gets (minimum + 100) / 255. For example, a minimum of 10 gives 110 and about
        // 0.431.
        drag.onStopTrackingTouch(bar);

        assertEquals(minimum + 100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals((minimum + 100) / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void userInfoIsSavedAndSentWithTheNextLogOnlyWhileAllowed() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The first click turns sharing on.
        activity.findViewById(R.id.allow_switch).performClick();
        activity.findViewById(R.id.rl_female).performClick();
        activity.findViewById(R.id.rl_year).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.year_select)).setValue(1990 - 1929);
        // The picker was set to 61, that is 1990 - 1929, and confirming shows the year 1990.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1990", ((TextView) activity.findViewById(R.id.tv_year_select)).getText().toString());

        new UserInfo(app).sendUserInfo("7", "m7");
        JSONObject log = serverState("logs", 1).getJSONArray("logs").getJSONObject(0);
        assertEquals("7", log.getString("aroId"));
        // Female is sent as "1".
        assertEquals("1", log.getString("sex"));
        assertEquals("1990", log.getString("birth"));

        // The second click turns sharing off: later logs carry empty sex and birth, while the
        // saved sex stays "1".
        activity.findViewById(R.id.allow_switch).performClick();
        new UserInfo(app).sendUserInfo("8", "m8");
        // Waits until there are 2 logs, then takes the second one.
        log = serverState("logs", 2).getJSONArray("logs").getJSONObject(1);
        assertEquals("8", log.getString("aroId"));
        assertEquals("", log.getString("sex"));
        assertEquals("", log.getString("birth"));
        assertEquals("1", new UserInfo(app).getSex());
    }

    @Test
    public void helpOpensTheBrowserOnTheHelpPage() {
        Activity activity = Robolectric.buildActivity(MobileSettingActivity.class).setup().get();
        activity.findViewById(R.id.help).performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser opens help_url with "&Ver=100" appended.
        assertEquals(app.getString(R.string.help_url) + "&Ver=100", browser.getDataString());
    }

    @Test
    public void allPushSwitchTellsTheServer() throws Exception {
        // The id is the key the server files the device under in state.json.
        new PushInfo(app).saveDeviceID("1001");
        Activity activity = Robolectric.buildActivity(MobileSettingActivity.class).setup().get();

        // One click records sendFlag "0" on the server and turns the local all-push flag off.
        activity.findViewById(R.id.all_push_switch).performClick();

        // devices is an object, so size 0 makes serverState wait only for the key to appear.
        JSONObject device = serverState("devices", 0).getJSONObject("devices").getJSONObject("1001");
        assertEquals("0", device.getString("sendFlag"));
        assertFalse(new PushInfo(app).getAllPushSendFlag());
    }
}
