package com.ro.settings.application;

import android.content.Intent;
import android.os.BatteryManager;

import java.lang.reflect.Field;
import java.util.List;

import settings.SettingTrigger;

/**
 * The app as a device starts it, for Robolectric (robolectric.properties). A device makes one app
 * for each process and its battery service has sent its sticky battery state before any app
 * starts; Robolectric makes a new app for every test in one process and sends no battery state. So
 * the app of the test before ends first, as its process would (its triggers stop and leave the
 * trigger list), and the battery state is sent.
 */
public class DeviceApplication extends SettingsApplication {
    /**
     * This is the app of the previous test in this process, and it is null before the first test.
     */
    private static DeviceApplication last;

    @Override
    public void onCreate() {
        // The old app must end before this one starts. Otherwise its triggers stay in the shared
        // list beside this app's.
        if (last != null) {
            last.end();
        }
        last = this;
        // The broadcast is sticky and sent before super.onCreate, so triggers that register while
        // starting still get it: level 50 of 100, discharging.
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        super.onCreate();
    }

    /** The triggers of the app's start, in the order it started them. */
    @SuppressWarnings("unchecked")
    public static List<SettingTrigger> triggers() {
        try {
            // triggers is a static field of SettingsApplication, so it is read with a null
            // instance.
            Field field = SettingsApplication.class.getDeclaredField("triggers");
            field.setAccessible(true);
            return (List<SettingTrigger>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's trigger of this type. */
    public static <T extends SettingTrigger> T trigger(Class<T> type) {
        // Throws NoSuchElementException when no trigger has this type.
        return triggers().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private void end() {
        List<SettingTrigger> triggers = triggers();
        for (SettingTrigger trigger : triggers) {
            try {
                trigger.stop();
            } catch (RuntimeException alreadyGone) {
                // Robolectric has already dropped the ended test's receivers.
            }
        }
        // The shared list is cleared in place, so the next app starts with it empty.
        triggers.clear();
    }
}
