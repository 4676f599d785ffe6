/*
 * Checks the display output mode and audio profile preferences. A picked mode writes the DP
 * properties its label gives; a portrait mode also turns the panel and shows a reboot toast. A new
 * preference reads its summary back from those properties, and an audio profile is written only
 * once the offered reboot is accepted.
 */
package com.elrotec.settings.preference.connecttv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class VideoOutputModePreferenceTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    private static void pick(androidx.preference.Preference preference, int item) {
        // performClick opens the preference's list dialog, and clickOnItem picks the entry at that
        // index.
        preference.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void aModeWritesTheDpPropertiesFromItsLabelAndIsShownOnReopening() {
        MultiVideoOutputModePreference preference = new MultiVideoOutputModePreference(activity, null);
        // Entry 1 gives select 1, 3840 by 2160, at 60 fps.
        pick(preference, 1);
        assertEquals("1", SystemProperties.get("persist.vendor.dp.select"));
        assertEquals("3840", SystemProperties.get("persist.vendor.dp.hdisplay"));
        assertEquals("2160", SystemProperties.get("persist.vendor.dp.vdisplay"));
        assertEquals("60", SystemProperties.get("persist.vendor.dp.fps"));

        // The portrait entry takes its rate from the array's own label and turns the panel.
        pick(preference, 5);
        assertEquals("1080", SystemProperties.get("persist.vendor.dp.vdisplay"));
        assertEquals("270", SystemProperties.get("persist.panel.rds.orientation"));
        // A portrait pick ends with a toast showing the reboot string.
        assertEquals(activity.getString(com.ro.settings.R.string.reboot_email_android), ShadowToast.getTextOfLatestToast());

        // A fresh instance shows the portrait entry, so the choice is read from what was stored,
        // not kept in the object.
        assertEquals("Portrait, double size", new MultiVideoOutputModePreference(activity, null).getSummary());
    }

    @Test
    public void leavingPortraitAfterReopeningTurnsThePanelBack() {
        pick(new MultiVideoOutputModePreference(activity, null), 5);
        MultiVideoOutputModePreference reopened = new MultiVideoOutputModePreference(activity, null);
        // The new instance knows the panel was turned, so a non-portrait pick sets the orientation
        // back to 0.
        pick(reopened, 2);
        assertEquals("0", SystemProperties.get("persist.panel.rds.orientation"));
        // An index past the array falls back instead of reading outside it.
        assertEquals("Portrait", reopened.getRefreshRateLabel(6));
    }

    @Test
    public void aProfileIsWrittenWhenTheOfferedRebootIsAccepted() {
        AudioOutputProfilePreference preference = new AudioOutputProfilePreference(activity, null);
        assertEquals("Standard", preference.getSummary());
        pick(preference, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper before the property is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", SystemProperties.get("persist.vendor.audio.audioprofile"));
        assertEquals("Alternative", preference.getSummary());
        // Accepting reboots once through the power manager.
        assertEquals(1, shadowOf(activity.getSystemService(PowerManager.class)).getTimesRebooted());
    }
}
