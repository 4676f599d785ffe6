/*
 * Tests the power-saving app pickers: IgnoreListPreference's list and
 * CleanProcessWhenStandByPreference's dialog with its toggles, delay spinner and nested app list.
 * setUp starts the Apps helper and installs one user app and one system app; each list is asserted
 * to show exactly one row, so the system app is left out. checkFirstApp waits for the list to load
 * and clicks its only row, and clicking the same row again takes the app back out of IGNORE_LIST.
 */
package com.ro.settings.preference.powersaving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.ro.settings.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.tweaks.Apps;
import config.SettingKeys;

@RunWith(RobolectricTestRunner.class)
public class PowerSavingPickersTest {
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        Apps.start();
        Apps.install(screen, "pkg.a", "Alpha", false);
        // The last argument marks this package as a system app, which the one-row assertion in
        // checkFirstApp shows is not listed.
        Apps.install(screen, "pkg.system", "System", true);
    }

    @After
    public void tearDown() {
        Apps.stop();
    }

    /** Clicks the first app of the latest dialog's list once it has loaded. */
    private static void checkFirstApp(int listId) throws InterruptedException {
        ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        // The rows load in the background, so this waits until at least one child exists instead
        // of idling a fixed amount.
        Apps.idleUntil(() -> list.getChildCount() > 0);
        assertEquals(1, list.getChildCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    @Test
    public void checkingAnAppAddsItToTheIgnoreList() throws Exception {
        SettingKeys.POWER_SAVING.set(true);
        IgnoreListPreference preference = new IgnoreListPreference(screen, null);
        assertTrue(preference.isVisible());
        preference.performClick();
        checkFirstApp(R.id.app_list);
        assertEquals(Collections.singleton("pkg.a"), SettingKeys.IGNORE_LIST.get());
        // A second click on the same row removes the app, leaving an empty set.
        checkFirstApp(R.id.app_list);
        assertEquals(Collections.emptySet(), SettingKeys.IGNORE_LIST.get());
    }

    @Test
    public void theStandbyDialogWritesItsTogglesDelayAndAppsAndCancellingWritesNothing() throws Exception {
        SettingKeys.POWER_SAVING.set(true);
        // A stored delay of 5 shows as spinner position 2 below; selecting position 4 later stores
        // 30.
        SettingKeys.DELAYED_EXECUTION.set(5);
        CleanProcessWhenStandByPreference preference = new CleanProcessWhenStandByPreference(screen, null);
        preference.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkbox_first)).isChecked());
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinner_value)).getSelectedItemPosition());
        // Cancelling the dialog writes nothing, so all three settings keep the values they had on
        // opening.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingKeys.POWER_SAVING.get());
        assertFalse(SettingKeys.CLEAN_FOREGROUND_PROCESSES.get());
        assertEquals(5, SettingKeys.DELAYED_EXECUTION.get());

        preference.performClick();
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The second row toggles CLEAN_FOREGROUND_PROCESSES, and selecting a spinner position
        // writes its delay at once.
        dialog.findViewById(R.id.linear_second).performClick();
        ((Spinner) dialog.findViewById(R.id.spinner_value)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingKeys.CLEAN_FOREGROUND_PROCESSES.get());
        assertEquals(30, SettingKeys.DELAYED_EXECUTION.get());

        // This row opens a nested list, listview_apps, that edits the same IGNORE_LIST.
        dialog.findViewById(R.id.linear_apps).performClick();
        checkFirstApp(R.id.listview_apps);
        assertEquals(Collections.singleton("pkg.a"), SettingKeys.IGNORE_LIST.get());
        // The first row toggles POWER_SAVING; turning it off hides the apps row.
        dialog.findViewById(R.id.linear_first).performClick();
        assertFalse(SettingKeys.POWER_SAVING.get());
        assertEquals(View.GONE, dialog.findViewById(R.id.linear_apps).getVisibility());
    }
}
