/*
 * Watches the trigger input mode setting and maps each new value to GamepadManager flags: mode 0
 * enables only the controller, 1 only the mouse, 2 both, and any other value disables both.
 */
package com.ro.settings.trigger;

import android.content.Context;

import gamepad.GamepadManager;

import config.SettingKeys;

import settings.SettingObserver;

/**
 * This trigger will be invoked to change controller mode of triggers
 */
public class ControllerModeTrigger extends SettingObserver {

    public ControllerModeTrigger(Context context) {
        super(context, SettingKeys.triggerInputMode.getKey());
    }

    @Override
    public void onSettingChanged() {
        int mode = SettingKeys.triggerInputMode.get();
        GamepadManager.getInstance().setControllerEnabled(mode == 0 || mode == 2);
        GamepadManager.getInstance().setMouseEnabled(mode == 1 || mode == 2);
    }
}
