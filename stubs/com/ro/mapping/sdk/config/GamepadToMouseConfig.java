// Stand-in for the device maker's mapping SDK (com.ro.mapping.sdk.config.GamepadToMouseConfig),
// which this machine cannot have: a config that turns the gamepad into a mouse.
package com.ro.mapping.sdk.config;

import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.KeyConfig;

import java.util.ArrayList;

public class GamepadToMouseConfig extends GamepadConfig {
    /** A copy of the given config's bindings. */
    public GamepadToMouseConfig(GamepadConfig config) {
        joystickConfigs = new ArrayList<>(config.joystickConfigs);
        keyConfigs = new ArrayList<>(config.keyConfigs);
    }

    public void addKeyConfig(String name, int type, int targetCode, int modifierCode) {
        keyConfigs.add(new KeyConfig(name, type, targetCode, modifierCode));
    }
}
