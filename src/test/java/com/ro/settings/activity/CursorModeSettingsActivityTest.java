/*
 * Checks that the cursor-mode screen saves the chosen stick sides and sensitivities through
 * GamepadConfigStore and that reset restores the standard gamepad-to-mouse config. tearDown
 * suspends the store's shared instance, so its state does not carry into other tests.
 */
package com.ro.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.google.gson.Gson;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.editor2.widget.SensitivitySeekBar;
import com.ro.mapping.sdk.config.StandardGamepadToMouseConfig;
import com.ro.settings.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gamepad.GamepadConfigStore;

@RunWith(RobolectricTestRunner.class)
public class CursorModeSettingsActivityTest {
    @After
    public void tearDown() {
        GamepadConfigStore.getInstance().suspend();
    }

    @Test
    public void savesTheChosenSidesAndSensitivitiesAndResetsToTheStandardConfig() {
        CursorModeSettingsActivity activity = Robolectric.buildActivity(CursorModeSettingsActivity.class).setup().get();
        // The pointer stick goes right, so the drag stick goes left.
        activity.findViewById(R.id.rb_pointer_right).performClick();
        // The two side groups are linked: checking one side for the pointer checks the other side
        // for the drag stick.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_touch_left)).isChecked());
        ((SensitivitySeekBar) activity.findViewById(R.id.sb_pointer)).setSensitivity(0.3f);
        ((SensitivitySeekBar) activity.findViewById(R.id.sb_touch_x)).setSensitivity(0.2f);
        ((SensitivitySeekBar) activity.findViewById(R.id.sb_touch_y)).setSensitivity(0.25f);
        activity.findViewById(R.id.btn_save).performClick();

        // Index 0 holds the pointer stick and index 1 the drag stick, whichever physical sides
        // were chosen.
        GamepadConfig saved = GamepadConfigStore.load();
        JoystickConfig pointer = saved.joystickConfigs.get(0);
        JoystickConfig drag = saved.joystickConfigs.get(1);
        assertEquals("RIGHT_JOYSTICK", pointer.name);
        assertEquals(0.3f, pointer.sensitivityY(), 0f);
        assertEquals("LEFT_JOYSTICK", drag.name);
        assertEquals(0.2f, drag.sensitivityX(), 0f);
        assertEquals(0.25f, drag.sensitivityY(), 0f);
        // Saving finishes the screen.
        assertTrue(activity.isFinishing());

        // A fresh screen loads the saved config back, so the right-side choice shows as checked.
        activity = Robolectric.buildActivity(CursorModeSettingsActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_pointer_right)).isChecked());
        activity.findViewById(R.id.btn_reset).performClick();
        activity.findViewById(R.id.btn_save).performClick();
        Gson gson = new Gson();
        // The configs are compared as Gson JSON, so equal field values match without relying on
        // equals().
        assertEquals(gson.toJson(new StandardGamepadToMouseConfig().joystickConfigs), gson.toJson(GamepadConfigStore.load().joystickConfigs));
    }
}
