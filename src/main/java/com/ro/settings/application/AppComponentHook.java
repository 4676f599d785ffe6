/*
 * Declares a pluggable hook that builds a named service binder and adds extra triggers to a
 * trigger list the caller fills and starts later.
 */
package com.ro.settings.application;

import settings.SettingTrigger;

import android.app.Application;
import android.os.Binder;

import java.util.List;

public interface AppComponentHook {
    Binder createBinder(SettingsApplication app, String serviceName);
    void registerTriggers(Application application, List<SettingTrigger> triggers);
}
