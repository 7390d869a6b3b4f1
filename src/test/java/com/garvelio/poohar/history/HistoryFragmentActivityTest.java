/*
 * Drives HistoryFragmentActivity under Robolectric. Each test stores contents or snapshots through
 * AroService or SnapshotDao. It writes JSON records into a temporary folder that a ContentServer
 * serves on port 8733, then opens the activity and works its list, dialogs and buttons. Results of
 * background work are awaited with waitFor, which pumps the main looper while it polls. tap idles
 * the looper after each click, so dialogs and list updates appear before the next step. store,
 * serve and waitFor are also imported by the detail-screen tests.
 */
package com.garvelio.poohar.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.push.ContentPushListActivity;
import com.garvelio.poohar.scan.InitApp;
import com.garvelio.poohar.service.AroService;
import com.garvelio.poohar.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** The history screen against the content server stand-in: list, filter, delete, snapshots, share, bell. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentActivityTest {

    /**
     * Gives each test a fresh folder, so the server's records and state.json start empty in every
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;
    /**
     * The root the ContentServer reads from. The tests fill it with aros/<id>.json records, a
     * state.json holding per-device lists, and pushes/ messages.
     */
    private File data;

    @Before
    public void startServer() throws Exception {
        data = tmp.newFolder();
        new File(data, "aros").mkdirs();
        server = new ContentServer(data);
        // Port 8733 must match the host written into every aroURL and server record in these
        // tests.
        server.start(8733);
        // dev1 is the same key the tests put under devices in state.json, so the per-device lists
        // written there apply to this device.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DEVICE_ID", "dev1").commit();
        // the scan screen makes the storage folders when the program starts
        new InitApp().initSdCardDirs();
    }

    @After
    public void stopServer() {
        server.stop();
        // Both DAOs are reached through getInstance. Closing them after each test releases the
        // databases opened during it.
        AroDao.getInstance(context).close();
        SnapshotDao.getInstance(context).close();
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 20 ms on each round, so a
     * condition gets about 10 s. The last idle runs anything posted during the final sleep. The
     * assertion fails the test if the condition is still false.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** A stored content, as the scan screen saves it. */
    public static AroInfo store(Context context, String id, String name, String type, String history) {
        AroInfo aro = new AroInfo();
        aro.aroId = id;
        aro.aroName = name;
        aro.aroType = type;
        aro.isSaveHistory = history;
        // Every stored content gets the same updateTime; serve's upd_time is compared against it.
        aro.updateTime = "2026-01-01 00:00:00";
        // The second character of the id becomes the last digit of the day, so ids need a digit
        // there. a1 to a4 get rising play times, and the list shows the latest first: a4, a3, a2,
        // a1.
        aro.lastPlayTime = "2026/01/0" + id.charAt(1) + " 10:00:00";
        // aroURL and snsMessage form the share text that the share test expects: the message,
        // CRLF, then the URL.
        aro.aroURL = "http://localhost:8733/media/" + id + ".jpg";
        aro.snsMessage = "Look at " + name;
        AroService.getInstance(context).addAroInfo(aro);
        return aro;
    }

    /** The server's getARO record of a stored content; a later upd_time makes checkARO send the details. */
    public static void serve(File data, String id, String name, String type, String updTime) throws Exception {
        // The JSON is built by plain concatenation, so ids and names must not contain quotes or
        // backslashes. The file name aros/<id>.json is what ties the record to a content.
        String json = "{\"aro_id\":\"" + id + "\",\"aro_name\":\"" + name + "\",\"aro_type\":\"" + type
                + "\",\"aro_path\":\"http://localhost:8733/media/" + id + ".jpg\",\"upd_time\":\"" + updTime
                + "\",\"history\":\"1\",\"isPublic\":\"1\",\"snsmessage\":\"Look at " + name + "\"}";
        Files.write(new File(data, "aros/" + id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private HistoryFragmentActivity open() throws InterruptedException {
        // setup() runs the activity through create, start and resume. The tests treat a non-null
        // contents as the end of the first load, after the server was asked about each content.
        final HistoryFragmentActivity activity = Robolectric.buildActivity(HistoryFragmentActivity.class).setup().get();
        waitFor(() -> activity.contents != null);
        return activity;
    }

    /** The list the segment switch shows. */
    private static ListView list(HistoryFragmentActivity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static ListView find(View view) {
        // isShown skips the list of the hidden segment. The depth-first search therefore returns
        // the first list the user can currently see.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // null when no shown ListView exists under this view.
        return null;
    }

    /** The rows as the list shows them: their name text. */
    private static List<String> names(ListView listView) {
        List<String> names = new ArrayList<String>();
        // Stops one short of the adapter's count, so the last adapter position is never read as a
        // name.
        for (int i = 0; i < listView.getAdapter().getCount() - 1; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            // strip removes padding around the name text, so the assertions compare bare names.
            names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString().strip());
        }
        return names;
    }

    private static void click(ListView listView, int position) {
        // Uses the child at the same index as the adapter position. That matches only while the
        // list starts at its first row. The position is also passed as the id.
        listView.performItemClick(listView.getChildAt(position), position, position);
    }

    private static void tap(View view) {
        // Idling after the click lets posted work, such as a dialog being shown or a list refresh,
        // run before the test looks.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contentsListShowsStoredArosRefreshedFromServerAndFiltered() throws Exception {
        // a1 gets a newer server record with a new name and type. a3 is stored with history "0".
        // a4 has no server record at all. a2 and a3 are served as stored.
        store(context, "a1", "Old name", "100", "1");
        store(context, "a2", "Kept", "4", "1");
        store(context, "a3", "Not kept", "1", "0");
        store(context, "a4", "Gone", "4", "1");
        serve(data, "a1", "New name", "0", "2026-02-01 00:00:00");
        serve(data, "a2", "Kept", "4", "2026-01-01 00:00:00");
        serve(data, "a3", "Not kept", "1", "2026-01-01 00:00:00");

        HistoryFragmentActivity activity = open();
        ListView listView = list(activity);
        // a1 already shows "New name", taken from its newer server record.
        assertEquals(List.of("Gone", "Not kept", "Kept", "New name"), names(listView));
        // The content the server lacks is flagged isDelete "1". The test expects it to be the
        // first record that queryAll returns.
        assertEquals("1", AroDao.getInstance(context).queryAll().get(0).isDelete);

        // the content the server no longer has is marked: its row says it has ended
        click(listView, 0);
        // Row 0 is a4 (Gone), the only content without a server record.
        assertEquals(context.getString(R.string.CONTENTS_WAS_OPENNED_END_DESC),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // The filter dialog's history_remain choice drops a3, whose isSaveHistory is "0", leaving
        // three rows.
        tap(activity.findViewById(R.id.filter));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.history_remain_tv));
        waitFor(() -> activity.contents.size() == 3);
        assertEquals(List.of("Gone", "Kept", "New name"), names(list(activity)));
    }

    @Test
    public void deletingAContentRemovesItsFilesItsRecordAndTellsTheServer() throws Exception {
        store(context, "a1", "First", "4", "1");
        store(context, "a2", "Second", "4", "1");
        serve(data, "a1", "First", "4", "2026-01-01 00:00:00");
        serve(data, "a2", "Second", "4", "2026-01-01 00:00:00");
        // state.json lists both contents for dev1. The server rewrites this list when told of a
        // deletion, which is how the test sees that the server was told.
        Files.write(new File(data, "state.json").toPath(),
                "{\"devices\":{\"dev1\":{\"aros\":[\"a1\",\"a2\"]}}}".getBytes(StandardCharsets.UTF_8));
        // An empty file at the path the app uses for a1's media, so its removal can be checked.
        String file = AppFileUtil.getAroPath("a1", "http://localhost:8733/media/a1.jpg");
        new File(file).getParentFile().mkdirs();
        new File(file).createNewFile();

        HistoryFragmentActivity activity = open();
        // In edit mode a row click selects the row, and that enables delete_btn.
        tap(activity.findViewById(R.id.edit));
        ListView listView = list(activity);
        click(listView, names(listView).indexOf("First"));
        assertTrue(activity.findViewById(R.id.delete_btn).isEnabled());
        tap(activity.findViewById(R.id.delete_btn));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // stateOf strips all whitespace, so this match holds however the server formats the array.
        waitFor(() -> stateOf(data).contains("\"aros\":[\"a2\"]"));
        assertFalse(new File(file).exists());
        assertEquals(1, AroDao.getInstance(context).queryAll().size());
        // Runs main-thread work due within the next 300 ms before the list is read again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(List.of("Second"), names(list(activity)));
    }

    /**
     * Returns an empty string when the file cannot be read. A poll made before the server writes
     * the file then simply reads as not done.
     */
    static String stateOf(File data) {
        try {
            return new String(Files.readAllBytes(new File(data, "state.json").toPath()), StandardCharsets.UTF_8).replaceAll("\\s", "");
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void snapshotListShowsStoredSnapshotsAndDeletesOne() throws Exception {
        // Two records for the same content, with s2 taken later than s1. The list is expected to
        // show the newest first.
        SnapshotDao.getInstance(context).insert("s1.jpg", "a1", "2026-01-01 10:00:00", "0");
        SnapshotDao.getInstance(context).insert("s2.jpg", "a1", "2026-01-02 10:00:00", "0");
        // Each snapshot gets its image and a T_ file. The T_ name is the one
        // getSnapshotThumnailPath is expected to point at, since its removal is checked later.
        for (String name : new String[]{"s1.jpg", "T_s1.jpg", "s2.jpg", "T_s2.jpg"}) {
            File f = new File(AppConstants.SNAPSHOT_DIR, name);
            f.getParentFile().mkdirs();
            f.createNewFile();
        }

        HistoryFragmentActivity activity = open();
        // image_button switches the segment to the snapshot list, which list() then finds as the
        // shown ListView.
        tap(activity.findViewById(R.id.image_button));
        ListView listView = list(activity);
        assertEquals(List.of("s2.jpg", "s1.jpg"), names(listView));

        tap(activity.findViewById(R.id.edit));
        // Position 1 is s1, the older snapshot.
        click(listView, 1);
        tap(activity.findViewById(R.id.delete_btn));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Deletion must remove both files and the record, leaving only s2.
        waitFor(() -> !FileUtil.isExists(AppFileUtil.getSnapshotPath("s1.jpg")));
        assertFalse(FileUtil.isExists(AppFileUtil.getSnapshotThumnailPath("s1.jpg")));
        assertEquals(1, SnapshotDao.getInstance(context).queryAll().size());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(List.of("s2.jpg"), names(list(activity)));
    }

    @Test
    public void shareHandsTheContentsTextToTheChooser() throws Exception {
        store(context, "a1", "Shared", "4", "1");
        serve(data, "a1", "Shared", "4", "2026-01-01 00:00:00");
        HistoryFragmentActivity activity = open();
        ListView listView = list(activity);
        // Builds the row with getView and clicks its share button directly, so the row's own
        // button handles the click, not the list's item click.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.share_button).performClick();

        // The activity starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is snsMessage, CRLF, then aroURL.
        assertEquals("Look at Shared\r\nhttp://localhost:8733/media/a1.jpg", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bellOpensTheContentsPushListAndItsReadCountShowsOnReturn() throws Exception {
        store(context, "a1", "With pushes", "4", "1");
        serve(data, "a1", "With pushes", "4", "2026-01-01 00:00:00");
        new File(data, "pushes").mkdirs();
        // p1 belongs to a1, and state.json lists it as already read by dev1, so the row starts
        // with no badge.
        Files.write(new File(data, "pushes/p1.json").toPath(), ("{\"pushId\":\"p1\",\"aroId\":\"a1\",\"title\":\"Hi\","
                + "\"messages\":\"Hello\",\"addTime\":\"2026-01-02 10:00:00\"}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "state.json").toPath(),
                "{\"devices\":{\"dev1\":{\"aros\":[\"a1\"],\"read\":[\"p1\"]}}}".getBytes(StandardCharsets.UTF_8));
        HistoryFragmentActivity activity = open();
        ListView listView = list(activity);
        View row = listView.getChildAt(0);
        TextView badge = row.findViewById(R.id.push_num_tv);
        assertEquals(View.GONE, badge.getVisibility());
        row.findViewById(R.id.push_bell_button).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContentPushListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("a1", started.intent.getStringExtra("ARO_ID"));
        // The bell starts the push list for a result under request code 11, passing the content id
        // as ARO_ID.
        assertEquals(11, started.requestCode);

        // back from the push list (105) with a new unread push: the badge shows it
        AroDao.getInstance(context).setUnreadPushCount("a1", "1");
        // The unread count was set in the database just before this result arrives. The badge can
        // therefore show "1" only if the activity reads the count again on return.
        shadowOf(activity).receiveResult(started.intent, 105, null);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }
}
