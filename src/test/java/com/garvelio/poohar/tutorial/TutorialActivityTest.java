/*
 * Walks the first-run path end to end under Robolectric: the four-page tutorial, then the
 * instruction screen, then the first-time user info form, and checks what that form saves. Each
 * screen is built by hand from the intent the previous one started, because Robolectric does not
 * launch the next activity itself. Before anything starts, the test sets deviceType on the
 * application and enables GPS.
 */
package com.garvelio.poohar.tutorial;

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
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.garvelio.poohar.R;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.AppInfo;
import com.garvelio.poohar.entity.UserInfo;
import com.garvelio.poohar.userInfo.MobileUserInfoFirstTimeActivity;
import com.garvelio.poohar.userInfo.UserInfoInstructionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /**
     * Takes the next intent this activity started and fails unless it targets the expected class.
     * It returns the intent so the next screen can be built from it, extras included.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The picker is taken from whichever dialog was shown last, so the row click must have opened
     * the year dialog.
     */
    private static NumberPicker pickYear(Activity activity) {
        activity.findViewById(R.id.rl_year).performClick();
        return (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.year_select);
    }

    @Test
    public void tutorialPagesThroughThenTheFirstRunUserInfoIsSaved() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        // Set before the activity is built, so every screen created after it sees this value.
        app.deviceType = 1;
        // Enables GPS in the shadow LocationManager, so the flow finds an enabled provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                new Intent(app, TutorialActivity.class).putExtra("isFirsetOpen", true)).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.idIntroduce_ViewPager);
        ImageView indicator = tutorial.findViewById(R.id.viewpaper_indicator);
        // Drawables are compared by the resource id Robolectric records they were created from.
        assertEquals(R.drawable.introduce_pageindicator_p1, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        // Pages 1 to 3 are set in turn, so the indicator passes through each page and ends on the
        // fourth.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
        }
        assertEquals(R.drawable.introduce_pageindicator_p4, shadowOf(indicator.getDrawable()).getCreatedFromResId());

        tutorial.findViewById(R.id.tutorial_cancel).performClick();
        Activity instruction = Robolectric.buildActivity(UserInfoInstructionActivity.class,
                next(tutorial, UserInfoInstructionActivity.class)).setup().get();
        instruction.findViewById(R.id.tv_to_user_info).performClick();
        Activity first = Robolectric.buildActivity(MobileUserInfoFirstTimeActivity.class,
                next(instruction, MobileUserInfoFirstTimeActivity.class)).setup().get();

        first.findViewById(R.id.rl_male).performClick();
        // Worked value: the picker holds 1985 - 1929 = 56, and the form saves that as the year
        // "1985", so picker value 0 stands for 1929.
        pickYear(first).setValue(1985 - 1929);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted work finish before the picker is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        // the picker opens again on the year just picked, not yet saved
        assertEquals(1985 - 1929, pickYear(first).getValue());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Confirming must save sex, birth year and the allow flag, clear the instruction flag and
        // finish the activity, as the checks below require.
        first.findViewById(R.id.ib_confirm).performClick();

        UserInfo userInfo = new UserInfo(app);
        // The male row is stored as the string "0".
        assertEquals("0", userInfo.getSex());
        assertEquals("1985", userInfo.getBirth());
        assertTrue(userInfo.isUserInfoAllow());
        assertFalse(new AppInfo(app).isShowInstruction());
        assertTrue(first.isFinishing());
    }
}
