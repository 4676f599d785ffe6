// Stand-in for the device maker's mapping SDK
// (com.ro.mapping.sdk.config.StandardGamepadToMouseConfig), which this machine cannot have: the
// default gamepad-to-mouse binding.
package com.ro.mapping.sdk.config;

import android.view.KeyEvent;

import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.base.type.JoystickType;
import com.ro.mapping.base.type.KeyType;

/**
 * The left stick moves the pointer and the right one drags the screen; A clicks, B is back, X the
 * app overview, START home, L1/R1 zoom and L2/R2 the volume.
 */
public class StandardGamepadToMouseConfig extends GamepadToMouseConfig {
    public StandardGamepadToMouseConfig() {
        super(new GamepadConfig());
        joystickConfigs.add(new JoystickConfig(JoystickType.ST_MOUSE_POINTER, "LEFT_JOYSTICK", 1, 0.15f));
        joystickConfigs.add(new JoystickConfig(JoystickType.ST_MOUSE_MOVE_TOUCHSCREEN, "RIGHT_JOYSTICK", 1, 0.15f));
        addKeyConfig("A", KeyType.ST_MOUSE_KEY_TO_TOUCHSCREEN, 0, 0);
        addKeyConfig("B", KeyType.ST_GAMEPAD_BUTTON_STANDARD, KeyEvent.KEYCODE_BACK, 0);
        addKeyConfig("X", KeyType.ST_GAMEPAD_BUTTON_STANDARD, KeyEvent.KEYCODE_APP_SWITCH, 0);
        addKeyConfig("START", KeyType.ST_GAMEPAD_BUTTON_STANDARD, KeyEvent.KEYCODE_HOME, 0);
        addKeyConfig("R1", KeyType.ST_TOUCHSCREEN_ZOOM_IN, 0, 42001550);
        addKeyConfig("L1", KeyType.ST_TOUCHSCREEN_ZOOM_OUT, 0, 58001550);
        addKeyConfig("R2", KeyType.ST_GAMEPAD_BUTTON_STANDARD, KeyEvent.KEYCODE_VOLUME_UP, 0);
        addKeyConfig("L2", KeyType.ST_GAMEPAD_BUTTON_STANDARD, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
    }
}
