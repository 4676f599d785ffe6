/*
 * Broadcast trigger that, while mouse mode is enabled, swaps the GamepadManager config with the
 * lock state. The config is empty while the screen is locked and the stored config is loaded once
 * the user is present. When mouse mode is off, every broadcast is ignored.
 */
package com.ro.settings.trigger;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ro.mapping.sdk.config.EmptyGamepadConfig;
import com.ro.settings.trigger.library.BroadcastTrigger;

import gamepad.GamepadConfigStore;
import gamepad.GamepadManager;

import config.SettingKeys;

public class MouseModeScreenTrigger extends BroadcastTrigger {

    public MouseModeScreenTrigger(Context context) {
        super(context);
    }

    @Override
    public IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("com.ro.action.ACTION_SCREEN_LOCK");
        intentFilter.addAction(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        return intentFilter;
    }

    public boolean isScreenLocked() {
        // Uses the context held by the base trigger, not the one passed to onReceive.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean enable = SettingKeys.MOUSE_MODE_ENABLED.get();
        if (!enable) {
            return;
        }
        // A screen on with the keyguard still shown, or the lock broadcast below, empties the
        // mapping so the gamepad does nothing on the lock screen.
        if (Intent.ACTION_SCREEN_ON.equals(action) && isScreenLocked()) {
                GamepadManager.getInstance().setConfig(new EmptyGamepadConfig());
        } else if (Intent.ACTION_USER_PRESENT.equals(action) || (Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action) && !isScreenLocked())) {
            GamepadManager.getInstance().setConfig(GamepadConfigStore.load());
        } else if ("com.ro.action.ACTION_SCREEN_LOCK".equals(action)) {
            GamepadManager.getInstance().setConfig(new EmptyGamepadConfig());
        }
    }
}
