/*
 * Tests AroService and SnapshotService over their DAOs: re-adding an ARO with the same id, an
 * update that removes entries flagged as deleted, and the idle snapshot list once there are more
 * than 100 snapshots. After each test both DAO singletons are closed, so the next test opens them
 * again.
 */
package com.garvelio.poohar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.Snapshot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AroServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        AroDao.getInstance(context).close();
        SnapshotDao.getInstance(context).close();
    }

    /**
     * Every ARO built here has type "100", so the first test can check that the type is read back.
     */
    private static AroInfo aro(String id, String name, String playTime) {
        AroInfo info = new AroInfo();
        info.aroId = id;
        info.aroName = name;
        info.aroType = "100";
        info.lastPlayTime = playTime;
        return info;
    }

    @Test
    public void savedContentIsReadBackOnceNewestFirst() {
        AroService service = AroService.getInstance(context);
        service.addAroInfo(aro("1", "first", "2026-01-01 10:00:00"));
        service.addAroInfo(aro("2", "second", "2026-01-02 10:00:00"));
        // Adding id "1" again replaces its row instead of adding a second one. Its newer play time
        // moves it to the front.
        service.addAroInfo(aro("1", "first again", "2026-01-03 10:00:00"));

        ArrayList<AroInfo> all = AroDao.getInstance(context).queryAll();
        // 2 rows: "first again" (2026-01-03), then "second" (2026-01-02), newest play time first.
        assertEquals(2, all.size());
        assertEquals("first again", all.get(0).aroName);
        assertEquals("100", all.get(0).aroType);
        assertEquals("second", all.get(1).aroName);
    }

    @Test
    public void updateRemovesOnlyContentsMarkedDeleted() {
        AroService service = AroService.getInstance(context);
        // The play times here are just the strings "1" and "2".
        service.addAroInfo(aro("1", "kept", "1"));
        service.addAroInfo(aro("2", "gone", "2"));
        AroInfo kept = aro("1", "renamed", "1");
        AroInfo gone = aro("2", "gone", "2");
        // isDelete "1" flags this entry for removal. kept has no flag and carries a new name.
        gone.isDelete = "1";

        service.updateAroInfos(new ArrayList<AroInfo>(Arrays.asList(kept, gone)));

        ArrayList<AroInfo> all = AroDao.getInstance(context).queryAll();
        assertEquals(1, all.size());
        // The remaining row also takes the new name from the update.
        assertEquals("renamed", all.get(0).aroName);
    }

    @Test
    public void snapshotsPastTheFirstHundredAreIdle() {
        SnapshotDao dao = SnapshotDao.getInstance(context);
        for (int i = 0; i < 100; i++) {
            // Inserts IMG001.jpg to IMG100.jpg, all for ARO "7".
            dao.insert(String.format("IMG%03d.jpg", i + 1), "7", "2026-01-01", "0");
        }
        // With exactly 100 snapshots the idle list is null, not empty.
        assertNull(new SnapshotService(context).getIdleSnapshotList());

        // The 101st row makes one snapshot idle, and it is IMG000.jpg, the one inserted last.
        dao.insert("IMG000.jpg", "7", "2026-01-01", "0");
        // The result is copied into an ArrayList so it can be read by index.
        ArrayList<Snapshot> idle = new ArrayList<Snapshot>(new SnapshotService(context).getIdleSnapshotList());
        assertEquals(1, idle.size());
        assertEquals("IMG000.jpg", idle.get(0).fileName);
        assertEquals("7", idle.get(0).aroId);

        dao.delete(idle);
        // Deleting the one idle snapshot leaves the first 100.
        assertEquals(100, dao.queryAll().size());
    }
}
