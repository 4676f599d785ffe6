// Stand-in for the device maker's mapping SDK (com.ro.mapping.base.type.KeyType), which this
// machine cannot have: the kinds of key binding in a gamepad config.
package com.ro.mapping.base.type;

public final class KeyType {
    /** The key clicks the touch screen where the mouse pointer is. */
    public static final int ST_MOUSE_KEY_TO_TOUCHSCREEN = 1;
    /** The key sends a standard key code (its target code). */
    public static final int ST_GAMEPAD_BUTTON_STANDARD = 2;
    /** The key pinches the touch screen out or in (its modifier code holds the gesture). */
    public static final int ST_TOUCHSCREEN_ZOOM_IN = 3;
    public static final int ST_TOUCHSCREEN_ZOOM_OUT = 4;
}
