package com.ro.settings.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ro.mapping.service.GamepadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.tweaks.Commands;
import config.SettingKeys;
import threading.MainHandler;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteTriggerTest {
    @Test
    public void bootReenablesTheHandedReceiversAppliesTheSticksAndUpdatesTheBootInfo() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        ComponentName receiver = new ComponentName("com.example.game", "com.example.game.BootReceiver");
        packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        SettingKeys.leftStickScale.set(0.8f);
        SettingKeys.RIGHT_JOYSTICK_DEAD_ZONE.set(0.3f);

        BootCompleteTrigger trigger = new BootCompleteTrigger(app, Collections.singleton(receiver));
        trigger.start();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(MainHandler.getWorker().getLooper()).idle();
        trigger.stop();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(receiver));
        assertEquals(0.8f, GamepadService.get().getStickScale(0), 0f);
        assertEquals(0.3f, GamepadService.get().getStickDeadzone(1), 0f);
        assertTrue(Commands.sent().stream().anyMatch(command ->
                command.matches("cp -rf \\S+/BootCompleteInfo_Temp \\S+/BootCompleteInfo")));
    }
}
