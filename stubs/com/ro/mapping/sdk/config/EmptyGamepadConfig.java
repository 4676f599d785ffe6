// Stand-in for the device maker's mapping SDK (com.ro.mapping.sdk.config.EmptyGamepadConfig),
// which this machine cannot have: a config that binds nothing, so the gamepad is left as it is.
package com.ro.mapping.sdk.config;

import com.ro.mapping.base.config.GamepadConfig;

public class EmptyGamepadConfig extends GamepadConfig {
}
