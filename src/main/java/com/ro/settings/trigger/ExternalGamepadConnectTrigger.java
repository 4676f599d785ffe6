/*
 * Reacts to the external gamepad connection broadcast. On connect it applies controller style 2
 * while keeping the stored style; on disconnect it applies the stored style again.
 */
package com.ro.settings.trigger;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ro.settings.preference.input.ControllerStylePreference;
import com.ro.settings.trigger.library.BroadcastTrigger;

import config.SettingKeys;

/**
 * This trigger will be invoked to change controller style when connect external gamepad automatically
 */
public class ExternalGamepadConnectTrigger extends BroadcastTrigger {

    @Override
    public IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_external_game_pad_connect_status");
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean externalGamepadConnected = intent.getBooleanExtra("hasTargetDevice", false);
        if (externalGamepadConnected) {
            // The stored style is read first and written back after style 2 is applied, so the
            // setting still holds the choice that a disconnect restores.
            int storedStyle = SettingKeys.controllerStyle.get();
            ControllerStylePreference.setControllerStyle(2);
            SettingKeys.controllerStyle.set(storedStyle);
        } else {
            ControllerStylePreference.setControllerStyle(SettingKeys.controllerStyle.get());
        }
    }

    public ExternalGamepadConnectTrigger(Context context) {
        super(context);
    }
}
