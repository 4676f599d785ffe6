/*
 * Sets up shared settings and device helpers when the process starts, then builds and starts the
 * app's setting triggers. onCreate works in a fixed order: preferences, toasts, display and key
 * mapping come first, then the video output monitor, gamepad config and external control, and then
 * the gamepad manager, whose ready callback applies the stored gamepad settings and refreshes key
 * maps. Before boot has completed, it disables the BOOT_COMPLETED receivers of the auto-launch
 * apps and hands that set to BootCompleteTrigger. The static trigger list is filled first by the
 * component hook and then by onCreate, all triggers are started in list order, and onTerminate
 * stops them and releases the shared resources.
 */
package com.ro.settings.application;

import hook.ComponentHookImpl;

import keymap.KeyMapRefresher;

import app.tweaks.DeadZoneStore;
import app.tweaks.DeviceModels;
import app.tweaks.Prefs;
import app.tweaks.ToastUtils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemProperties;
import android.util.Log;

import config.KeyMapping;
import config.SettingKeys;

import com.ro.settings.activity.AppWhiteListActivity;
import com.ro.settings.external.ExternalControlManager;
import com.ro.settings.trigger.AutoCleanProcessesTrigger;
import com.ro.settings.trigger.AutoDisableKeepScreenOnTrigger;
import com.ro.settings.trigger.AutoEnableKeepScreenOnTrigger;
import com.ro.settings.trigger.BacklightPwmTrigger;
import com.ro.settings.trigger.BootCompleteTrigger;
import com.ro.settings.trigger.ControllerModeTrigger;
import com.ro.settings.trigger.DisplayRotationTrigger;
import com.ro.settings.trigger.FanModeTrigger;
import com.ro.settings.trigger.ForceLandscapeWhenOutputVideoTrigger;
import com.ro.settings.trigger.HomeKeyAccidentalPressTrigger;
import com.ro.settings.trigger.InputControlShortcutTrigger;
import com.ro.settings.trigger.KeepScreenOnTrigger;
import com.ro.settings.trigger.LateModeSwitchTrigger;
import com.ro.settings.trigger.M1KeyLaunchTrigger;
import com.ro.settings.trigger.ModeResetTrigger;
import com.ro.settings.trigger.ModeSwitchTrigger;
import com.ro.settings.trigger.MouseModeScreenTrigger;
import com.ro.settings.trigger.PrimaryActionTrigger;
import com.ro.settings.trigger.ProcessLimitTrigger;
import com.ro.settings.trigger.SecondaryActionTrigger;
import com.ro.settings.trigger.SelinuxEnforceTrigger;
import com.ro.settings.trigger.UsbConnectedTrigger;
import com.ro.settings.trigger.VideoOutputPortModeTrigger;
import com.ro.settings.trigger.VideoOutputPortTrigger;
import com.ro.settings.trigger.VideoOutputStatusNoticeTrigger;
import com.ro.settings.utils.VideoOutputPortStatusMonitor;

import memory.MemoryTrimmer;

import gamepad.GamepadConfigStore;

import gamepad.GamepadManager;

import display.DisplayUtils;

import settings.SettingTrigger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsApplication extends Application {

    private static final String TAG = "SettingsApplication";

    /** All triggers started by this application. */
    private final static List<SettingTrigger> triggers = new ArrayList<>();

    private final AppComponentHook componentHook = new ComponentHookImpl();

    /**
     * Runs when GamepadManager reports it is ready, and applies the stored per-slot settings
     * through initServices.
     */
    private final GamepadManager.Callback gamepadReadyCallback = () -> {
        initServices();
    };

    public AppComponentHook getComponentHook() {
        return componentHook;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // init settings

        Prefs.init(this);
        ToastUtils.init(this);

        DisplayUtils.init(this);

        KeyMapping.init(this);

        // init services

        VideoOutputPortStatusMonitor.init(this);

        GamepadConfigStore.init(this);

        ExternalControlManager.getInstance().init(this);

        // start device managers
        try {
            // An exception from any of these three calls is only logged, so the rest of onCreate
            // and all the triggers still start.
            DeadZoneStore.load();
            // The callback is set before init, so a ready signal raised during init still reaches
            // it.
            GamepadManager.getInstance().setCallback(this.gamepadReadyCallback);
            GamepadManager.getInstance().init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Set<ComponentName> disabledBootReceivers = new HashSet<>();

        // Receivers are disabled only while sys.boot_completed is not "1"; on a later process
        // start the set stays empty and BootCompleteTrigger has nothing to re-enable.
        if (!SystemProperties.get("sys.boot_completed", "").equals("1")) {
            Log.i(TAG, "Manage auto runs.");
            disabledBootReceivers.addAll(disableBootReceivers());
        }

        // start triggers

        componentHook.registerTriggers(this, triggers);

        // The hook's triggers were added to the list just above, so they come before these and
        // start first.
        triggers.add(new ModeSwitchTrigger(this));

        triggers.add(new ProcessLimitTrigger(this));
        triggers.add(new UsbConnectedTrigger(this));
        triggers.add(new AutoCleanProcessesTrigger(this));
        // It receives the receivers disabled above so it can enable them again after the boot
        // broadcast.
        triggers.add(new BootCompleteTrigger(this, disabledBootReceivers));
        triggers.add(new PrimaryActionTrigger(this));
        triggers.add(new KeepScreenOnTrigger(this));
        triggers.add(new VideoOutputPortModeTrigger(this));

        triggers.add(new AutoEnableKeepScreenOnTrigger(this));
        triggers.add(new AutoDisableKeepScreenOnTrigger(this));

        triggers.add(new VideoOutputStatusNoticeTrigger(this));

        triggers.add(new DisplayRotationTrigger(this));
        triggers.add(new ForceLandscapeWhenOutputVideoTrigger(this));

        triggers.add(new VideoOutputPortTrigger(this));

        // HomeKeyAccidentalPressTrigger is left out on the V, T and R variants.
        if (!DeviceModels.isVariantV() && !DeviceModels.isVariantT() && !DeviceModels.isVariantR()) {
            triggers.add(new HomeKeyAccidentalPressTrigger(this));
        }

        triggers.add(new SecondaryActionTrigger(this));
        triggers.add(new ModeResetTrigger(this));
        triggers.add(new MouseModeScreenTrigger(this));
        triggers.add(new BacklightPwmTrigger(this));
        triggers.add(new ControllerModeTrigger(this));
        triggers.add(new FanModeTrigger(this));
        triggers.add(new M1KeyLaunchTrigger(this));
        triggers.add(new InputControlShortcutTrigger(this));
        triggers.add(new LateModeSwitchTrigger(this));
        triggers.add(new SelinuxEnforceTrigger(this));
        // Triggers start only after the whole list is built, in the order they were added.
        for (SettingTrigger trigger : triggers) {
            trigger.start();
        }

        VideoOutputPortStatusMonitor.getInstance().startAsync();

        // setup default white list when none is stored
        setupWhiteList();
    }

    /**
     * The default white list is written only when none is stored at all; an empty stored value is
     * left as it is.
     */
    private void setupWhiteList() {
        final KeyMapping.WhiteListSetting whiteListSetting = SettingKeys.WHITE_LIST;
        final String whiteList = whiteListSetting.get();
        if (whiteList == null) {
            whiteListSetting.set(AppWhiteListActivity.getDefaultWhiteList());
        }
    }

    /**
     * Disables every BOOT_COMPLETED receiver whose package is in AUTO_LAUNCH_APPS (the apps switched
     * on in the auto start screen), so that they do not start at boot. The disabled components are
     * returned; BootCompleteTrigger enables them again after the boot broadcast.
     */
    private Set<ComponentName> disableBootReceivers() {
        final PackageManager packageManager = getPackageManager();
        // AUTO_LAUNCH_APPS holds comma-separated package names, and a set gives each receiver a
        // constant-time lookup.
        final Set<String> whiteList = new HashSet<>(Arrays.asList(SettingKeys.AUTO_LAUNCH_APPS.get().split(",")));
        final Set<ComponentName> disabled = new HashSet<>();

        final Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
        final List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);

        if (receivers != null) {
            Log.i(TAG, receivers.toString());
            // Each receiver that belongs to a listed package is recorded and then disabled, one at
            // a time.
            receivers.stream()
                    .map(info -> resolveComponent(info))
                    .filter(componentName -> isWhiteListed(whiteList, componentName))
                    .forEach(componentName -> disableComponent(disabled, packageManager, componentName));
        }

        return disabled;
    }

    private static ComponentName resolveComponent(ResolveInfo info) {
        return info.activityInfo.getComponentName();
    }

    private static boolean isWhiteListed(Set<String> whiteList, ComponentName componentName) {
        return whiteList.contains(componentName.getPackageName());
    }

    private static void disableComponent(Set<ComponentName> disabled, PackageManager packageManager, ComponentName componentName) {
        disabled.add(componentName);
        // Flags 0 leaves DONT_KILL_APP unset, so the platform may stop the receiver's package when
        // its component state changes.
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                0);
        Log.i(TAG, "Disable " + componentName);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Triggers stop in the same order they started, hook triggers first.
        for (SettingTrigger trigger : triggers) {
            trigger.stop();
        }

        VideoOutputPortStatusMonitor.getInstance().stopMonitoring();

        GamepadConfigStore.release();

        // Cached memory is trimmed once the monitor and config store have been released.
        MemoryTrimmer.getInstance().trim();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Every trim level gets the same full trim; the level is passed only to the superclass.
        MemoryTrimmer.getInstance().trim();
    }

    /**
     * Applies the first stored gamepad setting to slot 0 and the second to slot 1, and then
     * refreshes key maps so they see both slots.
     */
    private static void initServices() {
        GamepadManager.getInstance().applySetting(0, SettingKeys.FIRST_GAMEPAD_SETTING.get());
        GamepadManager.getInstance().applySetting(1, SettingKeys.SECOND_GAMEPAD_SETTING.get());

        KeyMapRefresher.refresh();
    }
}
