/*
 * Robolectric test that drives the mouse-mode mapping screen with simulated gamepad presses.
 * Clicking an action's button starts a bind, and the next key fed through GamepadService becomes
 * that action's key and is saved to GamepadConfigStore. A key already in use is refused with a
 * toast. The press helper feeds one event and then drains the main looper, so the screen has
 * handled it before the test asserts. The test sets the controller field, and tearDown uses it to
 * pause and destroy the activity, then calls suspend on the config store.
 */
package com.ro.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.service.GamepadService;
import com.ro.settings.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gamepad.GamepadConfigStore;

@RunWith(RobolectricTestRunner.class)
public class MouseModeMappingActivityTest {
    private ActivityController<MouseModeMappingActivity> controller;

    @After
    public void tearDown() {
        // Pausing before destroying keeps the lifecycle order a real screen goes through.
        controller.pause().destroy();
        GamepadConfigStore.getInstance().suspend();
    }

    private static void press(String id) {
        InputEvent event = new InputEvent(id);
        // Only a value of 1 is fed, and no release event follows.
        event.setValue(1);
        GamepadService.get().feed(event);
        // Idling the main looper runs any work the feed posted there, so the next assertion sees
        // the updated label.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindsAGamepadKeyToAnActionAndRefusesAKeyBoundTwice() {
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MouseModeMappingActivity.class).setup();
        MouseModeMappingActivity activity = controller.get();
        Button back = activity.findViewById(R.id.btn_back);
        // Before any bind, the back action's button shows B.
        assertEquals("B", back.getText().toString());

        back.performClick();
        press("Y");
        assertEquals("Y", back.getText().toString());
        // The saved entry is found by its target key code, KEYCODE_BACK; get() throws if no such
        // entry was saved, which fails the test.
        KeyConfig saved = GamepadConfigStore.load().keyConfigs.stream()
                .filter(config -> config.targetCode == KeyEvent.KEYCODE_BACK).findFirst().get();
        assertEquals("Y", saved.name);

        // A is the touch key already: the home action keeps START.
        Button home = activity.findViewById(R.id.btn_home);
        home.performClick();
        press("A");
        assertEquals(app.getString(R.string.mouse_mode_settings_bind_duplicate_text), ShadowToast.getTextOfLatestToast());
        assertEquals("START", home.getText().toString());
        // The refusal leaves the latest dialog open rather than closing it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
