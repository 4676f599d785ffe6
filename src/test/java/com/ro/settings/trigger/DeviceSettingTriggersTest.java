/*
 * Changes device settings and checks that each one reaches the expected sysfs node, system
 * property, activity-manager call or dialog. Most checks read the last shell command recorded by
 * Commands, so every step idles the main looper before asserting. RecordingActivityManager
 * replaces the activity manager service with a proxy that logs each call it receives.
 */
package com.ro.settings.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import com.ro.settings.application.DeviceApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.tweaks.Commands;
import config.SettingKeys;
import threading.MainHandler;

/**
 * The shadow is registered for the whole class, so every test here sees the recording service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSettingTriggersTest.RecordingActivityManager.class)
public class DeviceSettingTriggersTest {
    private Application app;

    /** The activity manager service, recording the calls it gets. */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        /**
         * Static and never cleared, so it accumulates across tests, and assertions read only its
         * last entry.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static IActivityManager getService() {
            // Each call on the proxy is recorded as its method name followed by its first
            // argument, and is answered with null.
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                        calls.add(method.getName() + " " + args[0]);
                        return null;
                    });
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needs at least one sent command; on an empty list get(-1) throws.
     */
    private static String lastCommand() {
        List<String> sent = Commands.sent();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void eachSettingReachesItsDeviceNode() {
        SettingKeys.selinuxEnforce.set(false);
        idle();
        assertEquals("echo 0 > /sys/fs/selinux/enforce_start", lastCommand());

        SettingKeys.turnOffScreenWhenOutputVideo.set(true);
        idle();
        assertEquals("echo \"0\" >/sys/hdmi/lcdbl", lastCommand());

        // Unplugging ends the charge separation.
        SettingKeys.chargeSeparation.set(true);
        idle();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertEquals("echo 1 > /sys/class/qcom-battery/usb_charge_now", lastCommand());

        SettingKeys.volumeLevel.set(1);
        idle();
        // This setting lands in a system property rather than a shell command, so it is read back
        // through SystemProperties.
        assertEquals("2786", SystemProperties.get("persist.sys.audio.value"));

        // The model picks the vibrator node when the trigger is made: the app's trigger picks again.
        ShadowSystemProperties.override("ro.product.model", "Odin3");
        // Calls selectVmaxConfig on the very instance the application holds, so the overridden
        // model takes effect without a new trigger being made.
        ReflectionHelpers.callInstanceMethod(DeviceApplication.trigger(VibrateStrengthTrigger.class), "selectVmaxConfig");
        SettingKeys.vibrationStrength.set(0.9f);
        idle();
        // The vibrator write completes only after the worker looper is idled as well, so the last
        // command is read after both loopers.
        shadowOf(MainHandler.getWorker().getLooper()).idle();
        assertEquals("echo 1270 > /sys/class/qcom-haptics/user_vmax_mv", lastCommand());
    }

    @Test
    public void processLimitReachesTheActivityManager() {
        SettingKeys.PROCESS_LIMIT.set(3);
        idle();
        // The proxy records the argument as text, so a limit of 3 shows up as "setProcessLimit 3".
        assertEquals("setProcessLimit 3", RecordingActivityManager.calls.get(RecordingActivityManager.calls.size() - 1));
    }

    @Test
    public void usbConnectShowsTheModeDialogWhenTheNoticeIsOn() {
        // The device is marked provisioned before either broadcast, so the two halves of the test
        // differ only in USB_CONNECT_NOTICE.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);

        SettingKeys.USB_CONNECT_NOTICE.set(false);
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        idle();
        // With the notice off no dialog is created at all, so the latest dialog is null rather
        // than merely hidden.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        SettingKeys.USB_CONNECT_NOTICE.set(true);
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Use USB for", shadowOf(dialog).getTitle().toString());
    }
}
