// Stand-in for the device maker's mapping SDK (com.ro.mapping.base.type.JoystickType), which this
// machine cannot have: what a stick does in a gamepad config.
package com.ro.mapping.base.type;

public final class JoystickType {
    /** The stick moves the mouse pointer. */
    public static final int ST_MOUSE_POINTER = 1;
    /** The stick drags on the touch screen. */
    public static final int ST_MOUSE_MOVE_TOUCHSCREEN = 2;
}
