package panel;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.util.Pair;
import android.view.Display;

/**
 * The device's panels: the built-in screen and, on dual-screen models, a second built-in one.
 */
public final class PanelInfo {
    /**
     * The second panel's display id and whether there is one; without one, the default display.
     */
    public static Pair<Integer, Boolean> detect(Context context) {
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        for (Display display : displayManager.getDisplays()) {
            // The first internal display other than the default one, in getDisplays order.
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY && display.getType() == Display.TYPE_INTERNAL) {
                return Pair.create(display.getDisplayId(), true);
            }
        }
        // false means no second panel, and the id is then the default display's.
        return Pair.create(Display.DEFAULT_DISPLAY, false);
    }

    /**
     * The display's whole frame, scaled down by scale.
     */
    public static Rect getDisplayRect(Context context, int displayId, int scale) {
        Point size = new Point();
        context.getSystemService(DisplayManager.class).getDisplay(displayId).getRealSize(size);
        // Integer division: 1920x1080 at scale 2 gives 960x540; scale 0 throws, and displayId must
        // name an existing display.
        return new Rect(0, 0, size.x / scale, size.y / scale);
    }
}
