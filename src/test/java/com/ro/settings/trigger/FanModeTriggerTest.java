/*
 * Checks that the fan follows its mode setting, switches to mode 4 while charging, returns to the
 * saved mode on discharge, and writes 0 to its state node when the screen turns off. The config
 * instruments the sysfs and monitor packages and swaps in FanDevice's Nodes and Zones shadows, so
 * node writes land in FanDevice.Nodes.values. idle drains the main looper and then FanDevice's own
 * loop.
 */
package com.ro.settings.trigger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.fan.FanDevice;
import config.SettingKeys;
import threading.MainHandler;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"sysfs", "monitor"}, shadows = {FanDevice.Nodes.class, FanDevice.Zones.class})
public class FanModeTriggerTest {
    // The state node written for the device chosen with FanDevice.select("AYN Thor").
    private static final String STATE = "/sys/class/gpio5_pwm2/state";
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        FanDevice.idleLoop();
    }

    // Sent sticky so the battery state is kept and also reaches receivers registered later; the
    // fan loop is drained afterwards so the mode change has landed before the caller asserts.
    private void battery(int status, int plugged) throws InterruptedException {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle();
    }

    @Test
    public void fanFollowsItsModeTheChargerAndTheScreen() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // The screen starts out interactive, so the later screen-off broadcast is a real change.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        FanDevice.select("AYN Thor");
        SettingKeys.FAN_MODE.set(1);
        idle();
        assertEquals("1", FanDevice.Nodes.values.get(STATE));

        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(4, SettingKeys.FAN_MODE.get());
        // Once unplugged and discharging, the mode goes back to 1, the value it had before
        // charging.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        assertEquals(1, SettingKeys.FAN_MODE.get());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("0", FanDevice.Nodes.values.get(STATE));
        // Clears work still pending on the worker handler so that it does not run into later
        // tests.
        MainHandler.getWorker().removeCallbacksAndMessages(null);
    }
}
