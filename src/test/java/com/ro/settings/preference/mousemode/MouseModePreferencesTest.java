/*
 * Checks the mouse mode preferences: the switch writes MOUSE_MODE_ENABLED, retitles itself and
 * shows or hides its four siblings, and ShortCutKeyPreference records a shortcut from two gamepad
 * buttons held together. Buttons are pressed by feeding GamepadService InputEvents with value 1.
 * tearDown suspends the GamepadConfigStore singleton after each test.
 */
package com.ro.settings.preference.mousemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.service.GamepadService;
import com.ro.settings.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import config.SettingKeys;
import gamepad.GamepadConfigStore;

@RunWith(RobolectricTestRunner.class)
public class MouseModePreferencesTest {
    @After
    public void tearDown() {
        GamepadConfigStore.getInstance().suspend();
    }

    private static void press(String id) {
        InputEvent event = new InputEvent(id);
        // Value 1 is a press; no release follows, so buttons pressed one after another count as
        // held together.
        event.setValue(1);
        GamepadService.get().feed(event);
    }

    @Test
    public void switchShowsItsSiblingsAndTheShortcutTakesTwoHeldButtons() {
        Application app = RuntimeEnvironment.getApplication();
        // The first shortcut key starts as L3, so the assertion below shows the captured L1 has
        // replaced it.
        SettingKeys.SHORTCUT_FIRST_KEY.set("L3");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager manager = new PreferenceManager(activity);
        PreferenceScreen screen = manager.createPreferenceScreen(activity);
        // Making this screen the manager's root lets the siblings react to the switch once they
        // are added to it.
        manager.setPreferences(screen);
        MouseModeSwitchPreference mouseMode = new MouseModeSwitchPreference(activity, null);
        Preference[] siblings = {new CursorSettingsPreference(activity, null), new KeyMappingSettingsPreference(activity, null),
                new MouseModeHelpPreference(activity, null), new ShortCutKeyPreference(activity, null)};
        screen.addPreference(mouseMode);
        for (Preference sibling : siblings) {
            screen.addPreference(sibling);
            // With mouse mode off, each sibling is hidden as soon as it is added.
            assertFalse(sibling.isVisible());
        }

        mouseMode.performClick();
        assertTrue(SettingKeys.MOUSE_MODE_ENABLED.get());
        assertEquals(app.getString(R.string.mouse_mode_on), mouseMode.getTitle());
        for (Preference sibling : siblings) {
            assertTrue(sibling.isVisible());
        }
        mouseMode.performClick();
        assertFalse(SettingKeys.MOUSE_MODE_ENABLED.get());
        // Turning the switch off hides the siblings again; the first stands in for the rest.
        assertFalse(siblings[0].isVisible());

        // Two buttons held together for 3 seconds become the shortcut.
        siblings[3].performClick();
        press("L1");
        press("R1");
        // Advancing the clock by three seconds lets the hold time elapse, after which the dialog
        // closes and both keys are stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("L1", SettingKeys.SHORTCUT_FIRST_KEY.get());
        assertEquals("R1", SettingKeys.SHORTCUT_SECOND_KEY.get());
        // The title ends with the two keys joined by " + ".
        assertTrue(siblings[3].getTitle().toString().endsWith("L1 + R1"));
    }
}
