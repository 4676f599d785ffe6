/*
 * Sends the boot-completed broadcast and checks that the saved stick scale and dead zone reach the
 * gamepad service and that a shell copy of the boot info file is sent. The main looper is idled
 * before the worker looper, so the receiver has run before the worker drains what it posted.
 */
package com.ro.settings.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ro.mapping.service.GamepadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tweaks.Commands;
import config.SettingKeys;
import threading.MainHandler;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteTriggerTest {
    @Test
    public void bootAppliesTheSticksAndUpdatesTheBootInfo() {
        SettingKeys.leftStickScale.set(0.8f);
        SettingKeys.RIGHT_JOYSTICK_DEAD_ZONE.set(0.3f);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(MainHandler.getWorker().getLooper()).idle();

        // Index 0 is read for the left-stick scale and index 1 for the right-stick dead zone,
        // matching the two settings set above.
        assertEquals(0.8f, GamepadService.get().getStickScale(0), 0f);
        assertEquals(0.3f, GamepadService.get().getStickDeadzone(1), 0f);
        // The pattern accepts any directory without spaces and pins only the source and target
        // file names.
        assertTrue(Commands.sent().stream().anyMatch(command ->
                command.matches("cp -rf \\S+/BootCompleteInfo_Temp \\S+/BootCompleteInfo")));
    }
}
