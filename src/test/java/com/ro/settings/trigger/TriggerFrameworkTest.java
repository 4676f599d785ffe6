package com.ro.settings.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tweaks.Commands;
import config.KeyMapping;
import config.SettingKeys;

@RunWith(RobolectricTestRunner.class)
public class TriggerFrameworkTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KeyMapping.init(app);
    }

    @Test
    public void observerReactsToItsKeyAndReceiverToItsBroadcastUntilStopped() {
        BacklightPwmTrigger observer = new BacklightPwmTrigger(app);
        observer.start();
        SettingKeys.backlightPwm.set("0");
        shadowOf(Looper.getMainLooper()).idle();
        String command = "echo \"0\" > /sys/devices/platform/sprd_backlight/backlight/sprd_backlight/pwms";
        assertEquals(command, Commands.sent().get(Commands.sent().size() - 1));

        ForceLandscapeWhenOutputVideoTrigger receiver = new ForceLandscapeWhenOutputVideoTrigger(app);
        receiver.start();
        SettingKeys.forceLandscapeWhenOutputVideo.set(true);
        app.sendBroadcast(new Intent("com.ro.action.HDMI_STATUS_CHANGED").putExtra("is_connected", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingKeys.forceLandscape.get());

        observer.stop();
        receiver.stop();
        int sent = Commands.sent().size();
        SettingKeys.backlightPwm.set("1");
        app.sendBroadcast(new Intent("com.ro.action.HDMI_STATUS_CHANGED").putExtra("is_connected", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, Commands.sent().size());
        assertTrue(SettingKeys.forceLandscape.get());
    }
}
