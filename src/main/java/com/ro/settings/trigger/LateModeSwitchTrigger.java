package com.ro.settings.trigger;

import android.content.Context;

import gamepad.GamepadManager;
import keymap.KeyMapRefresher;
import settings.SettingTrigger;

/**
 * Runs the mode-switch refresh once more, when the gamepad is ready and the key triggers have
 * started: the mode reset trigger, started after the mode switch one, sends the default key map.
 */
public class LateModeSwitchTrigger implements SettingTrigger {
    /**
     * The context is not read.
     */
    public LateModeSwitchTrigger(Context context) {
    }

    @Override
    public void start() {
        // Runs after the default key map is sent, so the mode-switch mapping is not left
        // overwritten by it.
        GamepadManager.getInstance().whenReady(KeyMapRefresher::refresh);
    }

    @Override
    public void stop() {
    }
}
