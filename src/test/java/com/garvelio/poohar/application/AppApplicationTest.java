/*
 * Calls sendSceenName on the Robolectric application and reads back its analytics Tracker: under
 * the default configuration one hit with the screen name is recorded, and under a zh-rCN
 * configuration none is.
 */
package com.garvelio.poohar.application;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @Test
    public void screenNamesReachTheTracker() {
        AppApplication application = (AppApplication) RuntimeEnvironment.getApplication();

        application.sendSceenName("Scan");

        Tracker tracker = application.getTracker();
        // trackingId and sentHits are read straight off the Tracker that getTracker returns. One
        // sendSceenName call must give exactly one hit, and that hit's &cd entry holds the name.
        assertEquals("UA-00000000-1", tracker.trackingId);
        assertEquals(1, tracker.sentHits.size());
        assertEquals("Scan", tracker.sentHits.get(0).get("&cd"));
    }

    // A first start on a simplified Chinese device chooses the zh database: nothing is sent.
    @Test
    @Config(qualifiers = "zh-rCN")
    public void noScreenNamesForTheChineseDatabase() {
        AppApplication application = (AppApplication) RuntimeEnvironment.getApplication();

        application.sendSceenName("Scan");

        assertEquals(0, application.getTracker().sentHits.size());
    }
}
