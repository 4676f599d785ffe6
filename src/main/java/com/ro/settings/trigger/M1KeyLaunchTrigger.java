/*
 * Launches the app named by m1AppPackage when the gamepad M1 key is pressed, and refreshes the
 * primary key map when the m1Key setting changes. The value None turns the launch off and leaves
 * M1 events unconsumed. The context is static, so every instance uses the one given to the most
 * recently constructed instance.
 */
package com.ro.settings.trigger;

import android.content.Context;
import android.content.Intent;

import config.SettingKeys;
import com.ro.mapping.base.protocol.InputEvent;
import gamepad.GamepadManager;
import input.GamepadEventListener;
import keymap.KeyMapRefresher;
import settings.SettingObserver;

public class M1KeyLaunchTrigger extends SettingObserver {

    private static Context context;

    private final GamepadEventListener m1KeyListener = new GamepadEventListener.GamepadEventAdapter() {
        @Override
        public boolean onInputEvent(InputEvent event) {
            if (!(event.id.equals("M1"))) return false;
            if (!SettingKeys.m1AppPackage.get().equals("None")) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(SettingKeys.m1AppPackage.get());
                // A package without a launch entry, such as one removed since, starts nothing.
                if (launchIntent == null) return false;
                // The press starts the app; its release is consumed with it.
                if (event.isPressing()) context.startActivity(launchIntent);
                return true;
            }
            return false;
        }
    };

    public M1KeyLaunchTrigger(Context context) {
        super(context, SettingKeys.m1Key.getKey());
        M1KeyLaunchTrigger.context = context;
    }

    @Override
    public void stop() {
        // The listener is removed before the base observer stops, the reverse of the order used in
        // start.
        GamepadManager.getInstance().removeListener(m1KeyListener);
        super.stop();
    }

    @Override
    public void start() {
        GamepadManager.getInstance().addListener(m1KeyListener, new String[]{"M1"});
        super.start();
    }

    @Override
    public void onSettingChanged() {
        KeyMapRefresher.refreshPrimaryKeyMap();
    }
}
