/*
 * Drives PadSettingActivity under Robolectric and checks two results through Android state. The
 * first is that choosing traditional Chinese is stored in SettingInfo and restarts into
 * ScanActivity. The second is that the brightness slider writes the same value to the system
 * setting and to the activity's window.
 */
package com.garvelio.poohar.setting.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.SeekBar;

import com.garvelio.poohar.R;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PadSettingJobsTest {

    @Test
    public void choosingTraditionalChineseSavesItAndRestartsIntoScan() {
        Activity activity = Robolectric.buildActivity(PadSettingActivity.class).setup().get();

        // The row's click shows an AlertDialog, and the test confirms the choice through the
        // positive button of the latest dialog Robolectric recorded.
        activity.findViewById(R.id.rl_traditional_chinese).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the save and the restart are done before
        // they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        SettingInfo settingInfo = new SettingInfo(activity);
        assertEquals("zh", settingInfo.getLanguage());
        assertEquals("TW", settingInfo.getLanguageCountry());
        // The restart must land on ScanActivity rather than back on this settings screen.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void brightnessPaneSetsTheWindowToTheMinimumPlusTheSliderOffset() throws Exception {
        Activity activity = Robolectric.buildActivity(PadSettingActivity.class).setup().get();
        // Opening the pane may post work, so the looper is run before the seek bar is read.
        activity.findViewById(R.id.tv_brightness).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = activity.findViewById(R.id.sb_brightness);
        int minimum = DeviceUtil.getMinimumScreenBrightnessSetting(activity);
        // The listener is called by hand because setProgress alone does not fire the touch start
        // and stop callbacks that bracket a real drag.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();

        drag.onStartTrackingTouch(bar);
        bar.setProgress(50);
        drag.onStopTrackingTouch(bar);

        // For example, with a minimum of 10, progress 50 gives 60 in system settings and 60/255,
        // about 0.235, on the window.
        assertEquals(minimum + 50, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals((minimum + 50) / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
