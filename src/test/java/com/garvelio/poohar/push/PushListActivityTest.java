/*
 * Tests the all-push list screen: newest-first rows, unread triangles and count, paging on scroll,
 * opening a row into the detail, the inert footer, the failure dialog, and the no-network dialog
 * on all three push screens. openList seeds 32 pushes of one ARO with p31 already read, opens the
 * screen, and waits for the first page. The shown counts are a first page of 30 rows plus a
 * footer, then 32 plus the footer after the next page loads. The no-network test writes no server
 * data and checks each dialog right after setup.
 */
package com.garvelio.poohar.push;

import static com.garvelio.poohar.push.PushServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PushServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new PushServer(folder.getRoot());
        new PushInfo(app).saveDeviceID("1001");
    }

    @After
    public void tearDown() {
        server.server.stop();
        AroDao.getInstance(app).close();
    }

    /**
     * The view with this id in the row must be a TextView, or the cast throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** 32 pushes of one held ARO, p31 already read. */
    private ListView openList() throws Exception {
        server.aro("a1", "Cat video");
        for (int i = 1; i <= 32; i++) {
            // Ids run p01 to p32 and the minute of addTime equals i. So p32, at 10:32, is the
            // newest and shows "Title 32".
            server.push(String.format("p%02d", i), "a1", "Title " + i, "Message " + i, String.format("2026-01-01 10:%02d:00", i));
        }
        // With p31 read, 31 of the 32 pushes count as unread.
        server.file("state.json", "{\"devices\":{\"1001\":{\"aros\":[\"a1\"],\"read\":[\"p31\"]}}}");
        PushListActivity activity = Robolectric.buildActivity(PushListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.push_list_view);
        // A count above 1 means rows have loaded besides the footer.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    @Test
    public void listShowsPushesNewestFirstPagesOnAndOpensAndReadsARow() throws Exception {
        ListView list = openList();
        PushListActivity activity = (PushListActivity) list.getContext();
        // Only 30 of the 32 pushes are on the first page, followed by the footer row.
        assertEquals(30 + 1, list.getAdapter().getCount()); // first page and the footer
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Title 32", text(first, R.id.push_title_tv));
        assertEquals("Cat video", text(first, R.id.aro_title_tv));
        assertEquals("2026/01/01 10:32", text(first, R.id.push_date_tv));
        assertEquals(View.VISIBLE, first.findViewById(R.id.red_triangle).getVisibility());
        // Row 1 is p31, the one listed as read, so it has no triangle.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.red_triangle).getVisibility());
        waitFor(() -> new PushInfo(app).getUnReadCount() == 31);

        // scrolling to the end loads the second page
        activity.onScroll(list, 0, 31, 31);
        // With the onScroll above reporting the last row visible (first 0, 31 visible of 31),
        // going idle starts the next page.
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The 2 remaining pushes are appended: 32 push rows plus the footer.
        waitFor(() -> list.getAdapter().getCount() == 32 + 1);
        // Row 31 is the oldest push, p01, "Title 1".
        assertEquals("Title 1", text(list.getAdapter().getView(31, null, list), R.id.push_title_tv));

        // opening the newest row shows its detail and marks it read
        list.performItemClick(first, 0, 0);
        // The triangle is hidden on the clicked row's view at once, before the detail opens.
        assertEquals(View.GONE, first.findViewById(R.id.red_triangle).getVisibility());
        // The row opens the detail with startActivityForResult, so it is read from the for-result
        // queue.
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("p32", detail.getStringExtra("PUSH_ID"));
        // The detail is built from the intent the list sent, so it loads p32.
        PushDetailActivity detailActivity = Robolectric.buildActivity(PushDetailActivity.class, detail).setup().get();
        TextView title = detailActivity.findViewById(R.id.push_title_tv);
        waitFor(() -> "Title 32".contentEquals(title.getText()));
        // Reading p32 lowers the unread count from 31 to 30 and adds p32 to the device's read list
        // on the server.
        waitFor(() -> new PushInfo(app).getUnReadCount() == 30);
        assertTrue(server.device("1001").getJSONArray("read").toString().contains("p32"));
    }

    @Test
    public void tappingTheFooterRowOpensNothing() throws Exception {
        ListView list = openList();
        // Position 30 is the footer, coming right after the 30 pushes of the first page.
        View footer = list.getAdapter().getView(30, null, list);
        list.performItemClick(footer, 30, 0);
        // null means the click started no activity.
        assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadOffersTheTryAgainDialog() throws Exception {
        new PushInfo(app).saveDeviceID(""); // the server knows no such device
        Robolectric.buildActivity(PushListActivity.class).setup();
        // The dialog is shown only after the failed load reports back on the main looper.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.please_try_again),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withoutNetworkEachPushScreenShowsTheNoConnectionDialog() {
        // With no active network the screens see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String message = app.getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC);
        Intent detail = new Intent(app, PushDetailActivity.class).putExtra("PUSH_ID", "p1").putExtra("ARO_ID", "a1")
                .putExtra("FROM_ACTIVITY", "pushListActivity");
        Intent content = new Intent(app, ContentPushListActivity.class).putExtra("ARO_ID", "a1");
        // No waitFor is used: the no-connection dialog already exists when setup returns.
        Robolectric.buildActivity(PushListActivity.class).setup();
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The reset clears the last dialog, so the next assertion sees only the next screen's
        // dialog.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(ContentPushListActivity.class, content).setup();
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(PushDetailActivity.class, detail).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // The detail screen's dialog must also still be showing, not just created.
        assertTrue(dialog.isShowing());
    }
}
