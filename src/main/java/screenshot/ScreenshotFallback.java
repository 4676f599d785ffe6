package screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManagerGlobal;

/**
 * Captures a display where the window manager's capture is missing: this process's windows on
 * that display, drawn into a bitmap of the frame's size.
 */
public final class ScreenshotFallback {
    public static Bitmap capture(Display display, Rect frame) {
        Point size = new Point();
        display.getRealSize(size);
        // A frame with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Maps the display's size onto the frame's: 2560x1440 into 1280x720 scales by 0.5 both
        // ways; the frame's offset is not used.
        canvas.scale(frame.width() / (float) size.x, frame.height() / (float) size.y);
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            Display shown = view.getDisplay();
            // Windows not attached to a display are skipped, and other processes' windows are
            // never drawn.
            if (shown != null && shown.getDisplayId() == display.getDisplayId()) {
                view.draw(canvas);
            }
        }
        return bitmap;
    }
}
