/*
 * Reuses one Toast, created in init, for every message. init records the toast's default duration,
 * gravity and offsets in a ToastPosition. The show methods use those defaults unless the caller
 * passes its own. init must run before any show method: the At variants check for this and throw
 * IllegalStateException, while the others read position first.
 */
package app.tweaks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static ToastPosition position;
    private static Toast toast;

    /**
     * Lint flags makeText without show; here the toast is only created for later reuse.
     */
    @SuppressLint("ShowToast")
    public static void init(Context ctx) {
        // The empty text is a placeholder, because each show call sets its own text.
        toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        position = new ToastPosition(
                toast.getDuration(),
                toast.getGravity(),
                toast.getXOffset(),
                toast.getYOffset());
    }

    public static void showResource(int id) {
        showResourceAt(id, position.duration, position.gravity,
                position.xOffset, position.yOffset);
    }

    public static void showResourceAt(int id,
                                      int duration, int gravity, int x, int y) {
        if (toast == null) {
            throw new IllegalStateException(
                    "You must initialize this util before you use it.");
        }
        // This overload loads the text from a string resource id.
        toast.setText(id);
        toast.setDuration(duration);
        // Gravity and offsets are set on every call, so a custom position from one call does not
        // carry over to later default calls.
        toast.setGravity(gravity, x, y);
        toast.show();
    }

    public static void showText(final CharSequence message) {
        showTextAt(message, position.duration, position.gravity,
                position.xOffset, position.yOffset);
    }

    public static void showTextAt(final CharSequence message,
                                  int duration, int gravity, int x, int y) {
        if (toast == null) {
            throw new IllegalStateException(
                    "You must initialize this util before you use it.");
        }
        toast.setText(message);
        toast.setDuration(duration);
        toast.setGravity(gravity, x, y);
        toast.show();
    }

    public static void showLongText(final CharSequence message) {
        // Only the duration changes; the position stays the recorded default.
        showTextAt(message, Toast.LENGTH_LONG, position.gravity,
                position.xOffset, position.yOffset);
    }

    /**
     * Holds the defaults read from the Toast when init ran; nothing changes them afterwards.
     */
    private static class ToastPosition {
        private int duration;
        private int gravity;
        private int xOffset;
        private int yOffset;

        ToastPosition(int duration, int gravity, int x, int y) {
            this.duration = duration;
            this.gravity = gravity;
            this.xOffset = x;
            this.yOffset = y;
        }
    }
}
