/*
 * Checks that holding SELECT and START together for ten seconds opens InputControlActivity exactly
 * once. Events are fed straight to GamepadService, and time is moved on by advancing the main
 * looper. The first half shows that releasing a button before ten seconds cancels the launch; the
 * second half shows that repeated presses do not queue a second one.
 */
package com.ro.settings.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.service.GamepadService;
import com.ro.settings.activity.InputControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class InputControlShortcutTriggerTest {
    private static void feed(String id, int value) {
        InputEvent event = new InputEvent(id);
        event.setValue(value);
        GamepadService.get().feed(event);
    }

    @Test
    public void selectAndStartHeldTenSecondsOpenTheInputControlScreenOnce() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        feed("SELECT", 1);
        feed("START", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // SELECT is released after nine seconds, and ten more seconds then pass without any
        // activity starting.
        feed("SELECT", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(app.getNextStartedActivity());

        // START is still down from before, so pressing SELECT again begins a fresh hold.
        feed("SELECT", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Repeated reports while both are held keep the one pending launch.
        feed("START", 1);
        feed("SELECT", 1);
        // Twenty more seconds, twenty-five in all since SELECT went down, which is well past the
        // ten-second hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertEquals(InputControlActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // A second poll finds no further start, so the repeated reports did not add a launch.
        assertNull(app.getNextStartedActivity());
    }
}
