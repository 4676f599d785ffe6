package com.ro.settings.trigger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.service.GamepadService;
import com.ro.settings.activity.InputControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class InputControlShortcutTriggerTest {
    private static void feed(String id, int value) {
        InputEvent event = new InputEvent(id);
        event.setValue(value);
        GamepadService.get().feed(event);
    }

    @Test
    public void selectAndStartHeldTenSecondsOpenTheInputControlScreenOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The trigger's own launches, apart from those of the app's trigger.
        List<Intent> launched = new ArrayList<>();
        InputControlShortcutTrigger trigger = new InputControlShortcutTrigger(new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                launched.add(intent);
            }
        });
        trigger.start();

        feed("SELECT", 1);
        feed("START", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        feed("SELECT", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, launched.size());

        feed("SELECT", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Repeated reports while both are held keep the one pending launch.
        feed("START", 1);
        feed("SELECT", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        trigger.stop();

        assertEquals(1, launched.size());
        assertEquals(InputControlActivity.class.getName(), launched.get(0).getComponent().getClassName());
    }
}
