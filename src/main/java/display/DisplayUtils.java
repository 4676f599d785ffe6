package display;

import android.content.Context;

import app.tweaks.DeviceModels;

import java.io.File;

/**
 * What the device's display and controls offer, read once the app starts.
 */
public final class DisplayUtils {
    /**
     * Defaults hold until init runs: density 1 makes dpToPx return dp unchanged, and a width of
     * 320 is not compact.
     */
    private static float density = 1f;
    private static int smallestWidthDp = 320;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        smallestWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static int dpToPx(float dp) {
        // Rounded to the nearest pixel: 10.5dp at density 2 gives 21px, and 0.2dp gives 0.
        return Math.round(dp * density);
    }

    /**
     * A screen narrower than 320dp shows the compact layouts.
     */
    public static boolean isCompactMode() {
        return smallestWidthDp < 320;
    }

    public static boolean isPwmSupported() {
        return new File("/sys/devices/platform/sprd_backlight/backlight/sprd_backlight/pwms").exists();
    }

    public static boolean isOutputSupported() {
        // Either a DisplayPort status node or an HDMI class counts as video output.
        return new File("/sys/class/drm/card0-DP-1/status").exists() || new File("/sys/class/hdmi").exists();
    }

    /**
     * The retro handhelds' gamepads have no remappable system keys and no HOME key to guard.
     */
    public static boolean isKeyRemapAvailable() {
        return !DeviceModels.isLegacyDevice;
    }

    /**
     * Always the opposite of isKeyRemapAvailable, since both read the same flag.
     */
    public static boolean isPreventHomeUnsupported() {
        return DeviceModels.isLegacyDevice;
    }
}
