/*
 * Asks the window manager to capture the display cropped to frame, reads the result from a
 * synchronous listener, and returns it as a bitmap. It returns null when the remote call fails or
 * no buffer comes back.
 */
package screenshot;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.WindowManagerGlobal;
import android.window.ScreenCapture;

/**
 * Captures a display through the window manager's screen capture.
 */
public final class ScreenshotUtil {
    public static Bitmap capture(Display display, Rect frame) {
        ScreenCapture.SynchronousScreenCaptureListener listener = ScreenCapture.createSyncCaptureListener();
        try {
            WindowManagerGlobal.getWindowManagerService().captureDisplay(display.getDisplayId(),
                    new ScreenCapture.CaptureArgs.Builder<>().setSourceCrop(frame).build(), listener);
        } catch (RemoteException e) {
            Log.w("ScreenshotUtil", "Cannot capture display " + display.getDisplayId(), e);
            // A failed remote call gives null instead of an exception, so callers must check the
            // result.
            return null;
        }
        ScreenCapture.ScreenshotHardwareBuffer buffer = listener.getBuffer();
        return buffer == null ? null : buffer.asBitmap();
    }
}
