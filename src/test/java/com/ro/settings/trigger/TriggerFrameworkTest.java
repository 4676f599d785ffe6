package com.ro.settings.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ro.settings.application.DeviceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tweaks.Commands;
import config.SettingKeys;

@RunWith(RobolectricTestRunner.class)
public class TriggerFrameworkTest {
    @Test
    public void observerReactsToItsKeyAndReceiverToItsBroadcastUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        SettingKeys.backlightPwm.set("0");
        shadowOf(Looper.getMainLooper()).idle();
        String command = "echo \"0\" > /sys/devices/platform/sprd_backlight/backlight/sprd_backlight/pwms";
        assertEquals(command, Commands.sent().get(Commands.sent().size() - 1));

        SettingKeys.forceLandscapeWhenOutputVideo.set(true);
        app.sendBroadcast(new Intent("com.ro.action.HDMI_STATUS_CHANGED").putExtra("is_connected", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingKeys.forceLandscape.get());

        DeviceApplication.trigger(BacklightPwmTrigger.class).stop();
        DeviceApplication.trigger(ForceLandscapeWhenOutputVideoTrigger.class).stop();
        int sent = Commands.sent().size();
        SettingKeys.backlightPwm.set("1");
        app.sendBroadcast(new Intent("com.ro.action.HDMI_STATUS_CHANGED").putExtra("is_connected", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, Commands.sent().size());
        assertTrue(SettingKeys.forceLandscape.get());
    }
}
