/*
 * Tests the input-control preference screen against the shared GamepadService. It checks that
 * every entry is visible and that the disable-joysticks box makes the service consume gamepad
 * input. It also checks that the stick and trigger dead-zone dialogs store their values in
 * settings, in the service and, for the sticks, in the dead-zone file. tearDown suspends
 * GamepadConfigStore and deletes that file and its two parent folders only if the file was absent
 * before the test.
 */
package com.ro.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.sdk.config.StandardGamepadToMouseConfig;
import com.ro.mapping.service.GamepadService;
import com.ro.settings.R;
import com.ro.settings.view.CursorSensitivitySeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

import config.SettingKeys;
import gamepad.GamepadConfigStore;

@RunWith(RobolectricTestRunner.class)
public class InputControlActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service instance the screen talks to. feed() sends events into it and reads what it
     * injected.
     */
    private final GamepadService service = GamepadService.get();
    // DeadZoneStore's file; folders that the test makes go again.
    private final File deadZoneFile = new File("/mnt/vendor/retrostation/dead_zone_data");
    /**
     * Recorded when the test object is built, before anything is written. Deleting a folder that
     * is not empty fails, so folders holding other files survive tearDown.
     */
    private final boolean deadZoneFileExisted = deadZoneFile.exists();

    @After
    public void tearDown() {
        GamepadConfigStore.getInstance().suspend();
        if (!deadZoneFileExisted) {
            deadZoneFile.delete();
            deadZoneFile.getParentFile().delete();
            deadZoneFile.getParentFile().getParentFile().delete();
        }
    }

    /** True if the input went on to the system. */
    private boolean feed(String id) {
        // A value of 1 makes the input a press. If the event is missing from the injected list
        // afterwards, the service consumed it.
        InputEvent event = new InputEvent(id);
        event.setValue(1);
        service.feed(event);
        return service.getInjectedEvents().contains(event);
    }

    private static Dialog clickAndGetDialog(Preference preference) {
        preference.performClick();
        // Idling lets the dialog that the click posts be shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void entriesBlockTheGamepadAndSaveBothDeadZones() throws Exception {
        // The trigger dead zone entry shows on the Q9 models only.
        ShadowSystemProperties.override("ro.vendor.retro.name", "Q9");
        InputControlActivity activity = Robolectric.buildActivity(InputControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Mouse mode is off: the screen sends no gamepad-to-mouse config.
        assertNotEquals(new StandardGamepadToMouseConfig().toJson(), service.getConfig());
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
        // Two keys are resource strings, so they are looked up in the app's own language.
        for (String key : new String[]{app.getString(R.string.test), app.getString(R.string.calibration),
                "cbDisableJoysticks", "joystickDeadZoneRadius", "analogTriggerDeadZoneRadius"}) {
            assertTrue(key, screen.findPreference(key).isVisible());
        }

        // Disabling the joysticks consumes the gamepad's inputs until the box is unchecked.
        Preference disable = screen.findPreference("cbDisableJoysticks");
        disable.performClick();
        assertFalse(feed("A"));
        disable.performClick();
        assertTrue(feed("A"));

        Dialog sticks = clickAndGetDialog(screen.findPreference("joystickDeadZoneRadius"));
        ((CursorSensitivitySeekBar) sticks.findViewById(R.id.sb_left_dead_zone)).setSensitivity(0.3f);
        ((CursorSensitivitySeekBar) sticks.findViewById(R.id.sb_right_dead_zone)).setSensitivity(0.4f);
        sticks.findViewById(R.id.btn_done).performClick();
        assertEquals(0.3f, SettingKeys.LEFT_JOYSTICK_DEAD_ZONE.get(), 0f);
        assertEquals(0.4f, SettingKeys.RIGHT_JOYSTICK_DEAD_ZONE.get(), 0f);
        // The service's stick index 1 is the right stick, which gets 0.4.
        assertEquals(0.4f, service.getStickDeadzone(1), 0f);
        // The file holds one name=value line per stick, left first, each ending in a newline.
        assertEquals("LeftJoystick=0.3\nRightJoystick=0.4\n", new String(Files.readAllBytes(deadZoneFile.toPath())));

        // Reset gives both sticks the default back.
        clickAndGetDialog(screen.findPreference("joystickDeadZoneRadius")).findViewById(R.id.btn_reset).performClick();
        // Reset stores 0.15 for both sticks. The right stick is checked in settings and the left
        // one, index 0, in the service.
        assertEquals(0.15f, SettingKeys.RIGHT_JOYSTICK_DEAD_ZONE.get(), 0f);
        assertEquals(0.15f, service.getStickDeadzone(0), 0f);

        AlertDialog triggers = (AlertDialog) clickAndGetDialog(screen.findPreference("analogTriggerDeadZoneRadius"));
        ((CursorSensitivitySeekBar) triggers.findViewById(R.id.sensitivity_second)).setSensitivity(0.25f);
        // The trigger value is applied only through the dialog's positive button, and idling runs
        // the work the button posts.
        triggers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The trigger dead zone is stored as the second cursor sensitivity, and the service
        // applies it at index 1.
        assertEquals(0.25f, SettingKeys.SECOND_CURSOR_SENSITIVITY.get(), 0f);
        assertEquals(0.25f, service.getSensitivity(1), 0f);
    }
}
