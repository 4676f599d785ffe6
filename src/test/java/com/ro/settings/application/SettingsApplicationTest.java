/*
 * Checks what the app does when it starts, through the DeviceApplication test app. The first test
 * pins the exact names and order of the triggers that start, checks that every BroadcastTrigger is
 * registered as a receiver, and checks that the white list gets its default on a first start but
 * keeps a stored value when the app starts again. The second test shows how boot state affects
 * auto-run apps. When sys.boot_completed is 1, their BOOT_COMPLETED receivers are left alone. When
 * it is 0, those receivers are disabled until BootCompleteTrigger gets the boot broadcast, which
 * enables them.
 */
package com.ro.settings.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ro.settings.activity.AppWhiteListActivity;
import com.ro.settings.trigger.BootCompleteTrigger;
import com.ro.settings.trigger.library.BroadcastTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.stream.Collectors;

import config.SettingKeys;
import settings.SettingTrigger;

@RunWith(RobolectricTestRunner.class)
public class SettingsApplicationTest {
    /**
     * This is the app Robolectric made for this test, cast to SettingsApplication so onCreate can
     * be called again.
     */
    private final SettingsApplication app = (SettingsApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startCreatesAndStartsEveryTriggerOnceAndSeedsTheWhiteList() throws Exception {
        String[] expected = {"BatteryProtection", "ChargeSeparation", "ExternalGamepadConnect", "HdmiBacklight",
                "InputDisplayReset", "SettingSync", "VibrateStrength", "DayModeObserver", "NightModeObserver",
                "ModeSwitch", "ProcessLimit", "UsbConnected", "AutoCleanProcesses", "BootComplete", "PrimaryAction",
                "KeepScreenOn", "VideoOutputPortMode", "AutoEnableKeepScreenOn", "AutoDisableKeepScreenOn",
                "VideoOutputStatusNotice", "DisplayRotation", "ForceLandscapeWhenOutputVideo", "VideoOutputPort",
                "HomeKeyAccidentalPress", "SecondaryAction", "ModeReset", "MouseModeScreen", "BacklightPwm",
                "ControllerMode", "FanMode", "M1KeyLaunch", "InputControlShortcut", "LateModeSwitch", "SelinuxEnforce"};
        List<SettingTrigger> started = DeviceApplication.triggers();
        // Each name has "Trigger" stripped before joining, so a missing, extra, duplicated or
        // reordered trigger fails with both lists shown.
        assertEquals(String.join(",", expected), started.stream()
                .map(trigger -> trigger.getClass().getSimpleName().replace("Trigger", ""))
                .collect(Collectors.joining(",")));
        // The shadow's wrappers are unwrapped to the receiver objects so each BroadcastTrigger can
        // be looked up among them.
        List<Object> receivers = shadowOf(app).getRegisteredReceivers().stream()
                .map(wrapper -> (Object) wrapper.broadcastReceiver).collect(Collectors.toList());
        for (SettingTrigger trigger : started) {
            if (trigger instanceof BroadcastTrigger) {
                assertTrue(trigger + " listens", receivers.contains(trigger));
            }
        }
        assertEquals(AppWhiteListActivity.getDefaultWhiteList(), SettingKeys.WHITE_LIST.get());

        SettingKeys.WHITE_LIST.set("com.example.game");
        // Calling onCreate again goes through DeviceApplication, which first stops and clears this
        // app's triggers, so the second start doesn't add a second set.
        app.onCreate();
        assertEquals("com.example.game", SettingKeys.WHITE_LIST.get());
    }

    @Test
    public void whileBootingTheAutoRunAppsBootReceiversWaitForTheBootToComplete() throws Exception {
        ComponentName receiver = new ComponentName("com.example.game", "com.example.game.BootReceiver");
        PackageManager packageManager = app.getPackageManager();
        // A receiver with a BOOT_COMPLETED filter is registered for a package, and that package is
        // then named as an auto-launch app.
        shadowOf(packageManager).addReceiverIfNotPresent(receiver);
        shadowOf(packageManager).addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        SettingKeys.AUTO_LAUNCH_APPS.set("com.example.game");

        ShadowSystemProperties.override("sys.boot_completed", "1");
        app.onCreate();
        // With boot already complete, the receiver keeps its default state and is never switched.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packageManager.getComponentEnabledSetting(receiver));

        ShadowSystemProperties.override("sys.boot_completed", "0");
        app.onCreate();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(receiver));
        // The boot broadcast is delivered straight to the trigger, and the main looper is idled so
        // any work the trigger posted runs. The receiver ends up explicitly enabled, not back at
        // its default.
        DeviceApplication.trigger(BootCompleteTrigger.class).onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(receiver));
    }
}
