/*
 * Computes where DeviceActionPopup goes relative to a parent view: just right of the anchor, and
 * vertically around the anchor's bottom edge. The screen size is read only for logging.
 */
package app.keylayout;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.Arrays;

public class PopupPositionUtil {
    public static int[] calculatePopPosition(View view, View popupView, View parentView, boolean isForbidden) {
        int[] pos = new int[2];
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        String tag = "CustomInputEvent.popup";
        Log.d(tag, "calculatePopWindowPos: anchorLoc = " + Arrays.toString(location));
        int viewHeight = view.getHeight();
        int viewWidth = view.getWidth();
        Log.d(tag, "calculatePopWindowPos: screenHeight = " + getScreenHeight(view.getContext()) + ",,screenWidth = " + getScreenWidth(view.getContext()) + ",,anchorHeight = " + viewHeight);
        // Passing 0 for both specs means UNSPECIFIED, so the popup reports its natural size.
        popupView.measure(0, 0);
        int[] parentViewLoc = new int[2];
        parentView.getLocationOnScreen(parentViewLoc);
        int windowHeight = popupView.getMeasuredHeight();
        Log.d(tag, "calculatePopWindowPos: windowHeight = " + windowHeight + ",,windowWidth = " + popupView.getMeasuredWidth() + ",,parentViewLoc = " + Arrays.toString(parentViewLoc));
        // Example: an anchor at screen x 300, a parent at x 100 and an anchor 40 wide give 300 -
        // 100 + 40 + 10 = 250.
        pos[0] = (location[0] - parentViewLoc[0]) + viewWidth + 10;
        int anchorY = location[1];
        int parentY = parentViewLoc[1];
        int halfWindowHeight = windowHeight / 2;
        int offsetY = isForbidden ? -10 : 30;
        // Example: with the anchor at y 500, the parent at y 200, an anchor 60 tall, a popup 100
        // tall and a row that is not forbidden, the result is 300 + 60 - 50 - 30 = 280; a
        // forbidden row gets 320, which is 40 pixels lower.
        pos[1] = ((anchorY - parentY) + viewHeight) - halfWindowHeight - offsetY;
        return pos;
    }

    /**
     * Sizes are in pixels, taken from the context's display metrics.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
