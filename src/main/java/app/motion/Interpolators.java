/*
 * Shared interpolator instances and a linear interpolation helper for animation code.
 */
package app.motion;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/** A class of static members/methods useful when working with interpolation. */
public class Interpolators {
    /**
     * Shared static instances, so callers reuse them instead of allocating their own.
     */
    public static final TimeInterpolator LINEAR = new LinearInterpolator();
    public static final TimeInterpolator FAST_OUT_SLOW_IN = new FastOutSlowInInterpolator();
    public static final TimeInterpolator LINEAR_OUT_SLOW_IN = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator FAST_OUT_LINEAR_IN = new FastOutLinearInInterpolator();
    public static final TimeInterpolator DECELERATE = new DecelerateInterpolator();

    /**
     * Linearly interpolate between two values.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        // For example, lerp(10, 20, 0.25) = 10 + 0.25 × 10 = 12.5. Fractions outside 0..1
        // extrapolate past the endpoints.
        return startValue + (fraction * (endValue - startValue));
    }
}
