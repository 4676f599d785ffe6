/*
 * Checks that a trigger sends its shell command when its setting changes and sends nothing further
 * once stopped. It uses the BacklightPwmTrigger held by DeviceApplication and observes it through
 * the list Commands records.
 */
package com.ro.settings.trigger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ro.settings.application.DeviceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tweaks.Commands;
import config.SettingKeys;

@RunWith(RobolectricTestRunner.class)
public class TriggerFrameworkTest {
    @Test
    public void observerReactsToItsKeyUntilStopped() {
        SettingKeys.backlightPwm.set("0");
        shadowOf(Looper.getMainLooper()).idle();
        String command = "echo \"0\" > /sys/devices/platform/sprd_backlight/backlight/sprd_backlight/pwms";
        assertEquals(command, Commands.sent().get(Commands.sent().size() - 1));

        DeviceApplication.trigger(BacklightPwmTrigger.class).stop();
        // The count is taken after stop so the next change can be shown to add no command.
        int sent = Commands.sent().size();
        SettingKeys.backlightPwm.set("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, Commands.sent().size());
    }
}
