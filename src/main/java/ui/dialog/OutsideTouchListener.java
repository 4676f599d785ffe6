/*
 * Lets touches inside the dialog's content area pass through and turns touches outside it into
 * events that the dialog handles as outside touches. The content bounds are rebuilt on every touch
 * from the display frame's left and top offset plus the content view's position and size.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;
    public OutsideTouchListener(Dialog dialog, Rect displayFrame) {
        this.dialog = dialog;
        left = displayFrame.left;
        top = displayFrame.top;
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View content = v.findViewById(android.R.id.content);
        // For example, a frame top of 48 with content top 0 and height 500 gives bounds from 48 to
        // 548, so a touch at y 600 is outside.
        int left = this.left + content.getLeft();
        int right = content.getWidth() + left;
        int top = this.top + content.getTop();
        int bottom = content.getHeight() + top;
        float x = event.getX();
        float y = event.getY();
        if (new RectF(left, top, right, bottom).contains(x, y)) {
            return false;
        } else {
            MotionEvent innerEvent = MotionEvent.obtain(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                innerEvent.setAction(MotionEvent.ACTION_OUTSIDE);
            }

            // Before Android P the copy becomes a DOWN placed more than touchSlop beyond the
            // top-left edge, so the dialog's out-of-bounds check sees it as outside.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                innerEvent.setAction(MotionEvent.ACTION_DOWN);
                innerEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
            }

            v.performClick();
            return dialog.onTouchEvent(innerEvent);
        }
    }
}
