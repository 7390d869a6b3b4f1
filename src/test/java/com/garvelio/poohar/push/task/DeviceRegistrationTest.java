/*
 * Checks that creating ScanActivity registers the device. The server starts over an empty folder,
 * only create() is run, and the test waits until PushInfo holds a non-empty id. The token saved in
 * poohar_token must equal the token the server recorded for that id, and the id must also be saved
 * in pooharDeviceID.
 */
package com.garvelio.poohar.push.task;

import static com.garvelio.poohar.push.PushServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.push.PushServer;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.util.FileUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PushServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // server is set inside the test rather than in a @Before, so each test here must create it
        // first or this stop call has nothing to stop.
        server.server.stop();
        AroDao.getInstance(app).close();
    }

    @Test
    public void startingTheAppRegistersTheDeviceAndStoresTheIdTheServerGives() throws Exception {
        server = new PushServer(folder.getRoot());
        // Only onCreate runs, which is enough to start registration.
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).create();
        PushInfo pushInfo = new PushInfo(app);
        // The id stays empty until the server's answer has been stored.
        waitFor(() -> !pushInfo.getDeviceID().isEmpty());
        // The screen is destroyed before the server record and the saved files are read.
        scan.destroy();

        String id = pushInfo.getDeviceID();
        assertEquals(FileUtil.readFileSdcardFile("poohar_token"), server.device(id).getString("token"));
        assertEquals(id, FileUtil.readFileSdcardFile("pooharDeviceID"));
    }
}
