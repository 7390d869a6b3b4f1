/*
 * Tests the push detail screen against the local content server. setUp writes one ARO and one push
 * p1 whose message contains a URL, and marks a1 as held by device 1001. The first test opens p1 as
 * if from a notification, checks the formatted fields and the link, then presses back and expects
 * the push list. The second asks for a push the server has no file for and expects the try-again
 * dialog. The detail helper builds the intent with the three extras both tests use.
 */
package com.garvelio.poohar.push;

import static com.garvelio.poohar.push.PushServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.AppInfo;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.PushInfo;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushDetailActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PushServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new PushServer(folder.getRoot());
        // This id must match the "1001" device key in the state.json written below.
        new PushInfo(app).saveDeviceID("1001");
        server.aro("a1", "Cat video");
        // The addTime includes seconds. The screen shows it as "2026/01/02 10:15": dashes become
        // slashes and the seconds are dropped.
        server.push("p1", "a1", "Sale today", "See http://example.com/sale", "2026-01-02 10:15:30");
        server.file("state.json", "{\"devices\":{\"1001\":{\"aros\":[\"a1\"]}}}");
    }

    @After
    public void tearDown() {
        server.server.stop();
        AroDao.getInstance(app).close();
    }

    /**
     * FROM_ACTIVITY is "Notification", which the first test ties to the from-notification flag and
     * to back opening the push list.
     */
    private static Intent detail(String pushId) {
        return new Intent(RuntimeEnvironment.getApplication(), PushDetailActivity.class).putExtra("PUSH_ID", pushId)
                .putExtra("ARO_ID", "a1").putExtra("FROM_ACTIVITY", "Notification");
    }

    @Test
    public void notificationOpensTheDetailOfThePushAndBackGoesToTheList() throws Exception {
        // The ARO is also saved in the local database through AroService before the screen opens.
        AroInfo aro = new AroInfo();
        aro.aroId = "a1";
        aro.aroName = "Cat video";
        aro.aroType = "1";
        aro.lastPlayTime = "2026-01-01 10:00:00";
        AroService.getInstance(app).addAroInfo(aro);

        PushDetailActivity activity = Robolectric.buildActivity(PushDetailActivity.class, detail("p1")).setup().get();
        TextView message = activity.findViewById(R.id.push_message_tv);
        // The content loads in the background. The other fields are checked only once the message
        // text has appeared.
        waitFor(() -> message.getText().length() > 0);
        assertEquals("2026/01/02 10:15", ((TextView) activity.findViewById(R.id.push_time_tv)).getText().toString());
        assertEquals("Cat video", ((TextView) activity.findViewById(R.id.aro_title_tv)).getText().toString());
        assertEquals("Sale today", ((TextView) activity.findViewById(R.id.push_title_tv)).getText().toString());
        assertEquals("http://example.com/sale", ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)[0].getURL());
        // Opening from a notification leaves the flag set in AppInfo.
        assertTrue(new AppInfo(app).getIsFromNotific());

        activity.onBackPressed();
        // Back does more than finish: it starts PushListActivity and then the detail finishes.
        assertEquals(PushListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadOffersTheTryAgainDialog() throws Exception {
        // No pushes/missing.json exists, so loading this push fails.
        Robolectric.buildActivity(PushDetailActivity.class, detail("missing")).setup().get();
        // The dialog only appears after the failed result has been posted to the main looper,
        // which waitFor runs.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.please_try_again),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
