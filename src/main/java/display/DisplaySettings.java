package display;

import android.app.AppGlobals;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.view.Display;

/**
 * The value that other apps set for each display through the external control binder, kept in
 * Settings.System under the display's unique id, where the device's display stack reads it.
 */
public final class DisplaySettings {
    /**
     * Looked up on every call, so a display that connects later is keyed by its unique id from
     * then on.
     */
    private static String key(DisplayManager displayManager, int displayId) {
        Display display = displayManager.getDisplay(displayId);
        // A display that is not found falls back to its number, as in "display_value_2". A value
        // stored under the number is not found once the display is keyed by its unique id.
        return "display_value_" + (display != null ? display.getUniqueId() : String.valueOf(displayId));
    }

    public static int getValue(DisplayManager displayManager, int displayId) {
        // 0 when nothing is stored.
        return Settings.System.getInt(AppGlobals.getInitialApplication().getContentResolver(),
                key(displayManager, displayId), 0);
    }

    /**
     * The value is stored at once either way; sync is the caller's, which applies it again later.
     */
    public static void setValue(DisplayManager displayManager, int value, int displayId, boolean sync) {
        Settings.System.putInt(AppGlobals.getInitialApplication().getContentResolver(),
                key(displayManager, displayId), value);
    }
}
