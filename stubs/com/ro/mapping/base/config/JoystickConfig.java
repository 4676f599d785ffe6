// Stand-in for the device maker's mapping SDK (com.ro.mapping.base.config.JoystickConfig), which
// this machine cannot have: what one stick does in a gamepad config.
package com.ro.mapping.base.config;

public class JoystickConfig {
    /** A JoystickType. */
    public int type;
    /** "LEFT_JOYSTICK" or "RIGHT_JOYSTICK". */
    public String name;
    /** The mouse mode (1 to 3) plus the max offset step in ten-thousands. */
    public int mouseMode;
    private float sensitivityX;
    private float sensitivityY;

    public JoystickConfig(int type, String name, int mouseMode, float sensitivity) {
        this.type = type;
        this.name = name;
        this.mouseMode = mouseMode;
        setSensitivity(sensitivity, sensitivity);
    }

    public void setSensitivity(float x, float y) {
        sensitivityX = x;
        sensitivityY = y;
    }

    public float sensitivityX() {
        return sensitivityX;
    }

    public float sensitivityY() {
        return sensitivityY;
    }

    public int mouseMode() {
        return mouseMode % 10000;
    }

    public int mouseModeMaxOffset() {
        return mouseMode / 10000;
    }
}
