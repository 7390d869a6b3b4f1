/*
 * Tests the per-ARO push list screen against a local content server that reads its data from a
 * temporary folder. Each test starts the server over that folder and stores device id 1001. The
 * test writes ARO, push and state files, opens the screen for ARO a1, and waits for the list. It
 * then toggles the header switch and polls the server's state.json until the device's aroSendFlags
 * entry for a1 changes. tearDown stops the server and closes the AroDao singleton, so the next
 * test starts with a fresh server and database.
 */
package com.garvelio.poohar.push;

import static com.garvelio.poohar.push.PushServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.PushInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentPushListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PushServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The TemporaryFolder rule creates the folder before @Before runs, so the server serves an
        // empty data folder until the test writes files.
        server = new PushServer(folder.getRoot());
        // The stored id matches the "1001" key in the state.json written by the test, which
        // sendFlag later reads back.
        new PushInfo(app).saveDeviceID("1001");
    }

    @After
    public void tearDown() {
        // PushServer always listens on port 8733, so each test stops its server before the next
        // one starts another.
        server.server.stop();
        AroDao.getInstance(app).close();
    }

    @Test
    public void listShowsOneAroPushesAndItsSwitchTurnsThemOffAndOnAtTheServer() throws Exception {
        server.aro("a1", "Cat video");
        server.aro("a2", "Dog video");
        server.push("q1", "a1", "Cat news 1", "m", "2026-01-02 10:00:00");
        server.push("q2", "a1", "Cat news 2", "m", "2026-01-03 10:00:00");
        server.push("q3", "a2", "Dog news", "m", "2026-01-04 10:00:00");
        // Only a1 and a2 are held by the device. q3 belongs to a2, so it must not appear in a1's
        // list.
        server.file("state.json", "{\"devices\":{\"1001\":{\"aros\":[\"a1\",\"a2\"]}}}");

        Intent intent = new Intent(app, ContentPushListActivity.class).putExtra("ARO_ID", "a1");
        ContentPushListActivity activity = Robolectric.buildActivity(ContentPushListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.content_push_listview);
        // A count above 2 means at least one push has arrived besides the header and footer rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // 4 rows: the switch header at 0, q2 and q1 at 1 and 2, and the footer at 3. q3 is left
        // out.
        assertEquals(1 + 2 + 1, list.getAdapter().getCount()); // switch header, a1's pushes, footer
        View row = list.getAdapter().getView(1, null, list);
        // q2 has the later addTime, so the newest push comes first, right after the header.
        assertEquals("Cat news 2", ((TextView) row.findViewById(R.id.push_title_tv)).getText().toString());
        // The state file lists no read pushes, so the row shows the unread triangle.
        assertEquals(View.VISIBLE, row.findViewById(R.id.red_triangle).getVisibility());

        Switch contentSwitch = list.getAdapter().getView(0, null, list).findViewById(R.id.content_push_switch);
        assertTrue(contentSwitch.isChecked());
        contentSwitch.performClick();
        // waitFor keeps re-reading state.json from disk, so it succeeds once the server has stored
        // "0" for a1. The second click must bring it back to "1".
        waitFor(() -> sendFlag("a1").equals("0"));
        contentSwitch.performClick();
        waitFor(() -> sendFlag("a1").equals("1"));
    }

    /**
     * Returns "" while the device record or its aroSendFlags object is missing (optString also
     * gives "" for a missing key), so waitFor keeps polling instead of failing at once.
     */
    private String sendFlag(String aroId) {
        try {
            return server.device("1001").getJSONObject("aroSendFlags").optString(aroId);
        } catch (Exception e) {
            return "";
        }
    }
}
