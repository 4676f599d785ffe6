/*
 * Broadcast trigger, registered at low system priority, that does its work when boot completes. It
 * schedules a boot info sync, may start boot log collection, enables the components given at
 * construction, and forwards the intent to a log receiver delegate. It then pushes the stored
 * stick scale and dead zone values to GamepadManager. Volume state changes are also in the filter
 * but pass through onReceive with no action.
 */
package com.ro.settings.trigger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemProperties;

import com.ro.settings.application.BootCompleteInfoProp;
import com.ro.settings.trigger.library.BroadcastTrigger;

import app.bootlog.BugReportManager;

import delegate.ReceiverDelegateImpl;

import gamepad.GamepadManager;

import config.SettingKeys;

import receiver.ReceiverDelegate;

import java.util.HashSet;
import java.util.Set;

/**
 * This trigger will be invoked when boot complete
 */
public class BootCompleteTrigger extends BroadcastTrigger {

    /**
     * Filled from the constructor argument and emptied after the first boot broadcast, so a
     * repeated boot broadcast enables nothing more.
     */
    private final Set<ComponentName> componentsToEnable = new HashSet<>();
    private final ReceiverDelegate logReceiver = new ReceiverDelegateImpl();

    public BootCompleteTrigger(Context context, Set<ComponentName> components) {
        super(context);
        componentsToEnable.addAll(components);
    }

    private void startBootLogIfNeeded() {
        // Runs only when the persistent boot log property is set and the runtime property shows no
        // earlier start; setting the runtime property afterwards stops a second call from starting
        // it again.
        if (SystemProperties.getBoolean("persist.boot.start.obtain.log", false)
                && !SystemProperties.getBoolean("sys.log.already.started", false)) {
            BugReportManager.getInstance().runCommand("5555", true);
            SystemProperties.set("sys.log.already.started", String.valueOf(true));
        }
    }

    @Override
    public IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction("android.os.storage.action.VOLUME_STATE_CHANGED");
        intentFilter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new BootCompleteInfoProp().scheduleSync(context);

            startBootLogIfNeeded();
            PackageManager packageManager = context.getPackageManager();
            // The flags argument 0 leaves out PackageManager.DONT_KILL_APP, so the platform may
            // kill the owning app when the component's state changes.
            for (ComponentName componentName : componentsToEnable) {
                packageManager.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            }
            componentsToEnable.clear();
            logReceiver.onReceive(context, intent);


            // 0 is the left stick, 1 the right stick
            GamepadManager.getInstance().setStickScale(0,
                    SettingKeys.leftStickScale.get());
            GamepadManager.getInstance().setStickScale(1,
                    SettingKeys.rightStickScale.get());

            GamepadManager.getInstance().setStickDeadzone(0,
                    SettingKeys.LEFT_JOYSTICK_DEAD_ZONE.get());
            GamepadManager.getInstance().setStickDeadzone(1,
                    SettingKeys.RIGHT_JOYSTICK_DEAD_ZONE.get());
        }
    }
}
