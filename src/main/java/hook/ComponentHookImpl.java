/*
 * Supplies this app's component hook. It creates no binder for any service name. It appends nine
 * setting triggers to the list the caller passes in, and each one except the vibrate one is built
 * on the application.
 */
package hook;

import android.app.Application;
import android.os.Binder;

import com.ro.settings.application.AppComponentHook;
import com.ro.settings.application.SettingsApplication;
import com.ro.settings.trigger.BatteryProtectionTrigger;
import com.ro.settings.trigger.ChargeSeparationTrigger;
import com.ro.settings.trigger.ExternalGamepadConnectTrigger;
import com.ro.settings.trigger.HdmiBacklightTrigger;
import com.ro.settings.trigger.InputDisplayResetTrigger;
import com.ro.settings.trigger.SettingSyncTrigger;
import com.ro.settings.trigger.VibrateStrengthTrigger;

import prefs.DayModeObserver;
import prefs.NightModeObserver;
import settings.SettingTrigger;

import java.util.List;

/**
 * This device's part of the app: the triggers of its battery, display, input, vibrator and LEDs, and no
 * binders beyond the ones ExternalControlManager has.
 */
public class ComponentHookImpl implements AppComponentHook {
    @Override
    public Binder createBinder(SettingsApplication app, String serviceName) {
        // Null for every app and service name, so a caller gets no binder from this hook.
        return null;
    }

    @Override
    public void registerTriggers(Application application, List<SettingTrigger> triggers) {
        // Each call appends to the caller's list and clears nothing, so a second call adds every
        // trigger again; the order of these lines is their order in the list.
        triggers.add(new BatteryProtectionTrigger(application));
        triggers.add(new ChargeSeparationTrigger(application));
        triggers.add(new ExternalGamepadConnectTrigger(application));
        triggers.add(new HdmiBacklightTrigger(application));
        triggers.add(new InputDisplayResetTrigger(application));
        triggers.add(new SettingSyncTrigger(application));
        // Unlike the others, this one comes from getInstance and is not built from the
        // application.
        triggers.add(VibrateStrengthTrigger.getInstance());
        triggers.add(new DayModeObserver(application));
        triggers.add(new NightModeObserver(application));
    }
}
