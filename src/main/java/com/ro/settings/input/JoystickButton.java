/*
 * Moves the first child view, a TextView knob, inside this frame from a joystick offset in the
 * range -1 to 1 on each axis. onLayout caches the knob and the frame's measured size, and moveKnob
 * then offsets the knob's centre from the frame centre by up to radius/2 pixels. moveKnob needs at
 * least one layout pass first, because the knob is only assigned in onLayout.
 */
package com.ro.settings.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class JoystickButton extends FrameLayout {

    private int measuredWidth, measuredHeight;
    private int radius = 50;
    private TextView knob;

    public JoystickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        onAnimationStart();
    }

    public void moveKnob(float x, float y) {
        // Offsets outside -1 to 1 on either axis are dropped rather than clamped, so the knob
        // stays where it was.
        if (1 < Math.abs(x) || 1 < Math.abs(y)) return;
        int apparentRadius = radius / 2;
        float apparentKnobCenterX = x * apparentRadius;
        float apparentKnobCenterY = y * apparentRadius;
        // Example: radius 50 gives an apparent radius of 25; x = 1 on a 200-wide frame with a
        // 40-wide knob puts the knob's left edge at 25 + 100 - 20 = 105.
        float knobX = (int) apparentKnobCenterX + measuredWidth / 2 - knob.getWidth() / 2;
        float knobY = (int) apparentKnobCenterY + measuredHeight / 2 - knob.getHeight() / 2;
        knob.setX(knobX);
        knob.setY(knobY);
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        knob = (TextView) getChildAt(0);
        // The cached size is refreshed only when the layout bounds changed.
        if (changed) {
            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
