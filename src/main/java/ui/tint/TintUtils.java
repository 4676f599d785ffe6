package ui.tint;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class TintUtils {
    
    /**
     * Creates a PorterDuffColorFilter with the given tint color and mode for the specified Drawable
     *
     * The filter color is taken for the specified Drawable's current state
     *
     * @param drawable The drawable to create the filter for
     * @param tint The tint ColorStateList or null if no filter should be applied
     * @param tintMode The Tint mode or null if no filter should be applied
     * @return PorterDuffColorFilter with the specified color and mode
     */
    public static PorterDuffColorFilter createTintFilter(
            Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        // Either argument null means no tint, and the caller gets null instead of a filter.
        if (tint == null || tintMode == null) {
            return null;
        }
        // Resolved once for the drawable's current state, with transparent for unmatched states,
        // so a state change needs a new filter.
        int color = tint.getColorForState(drawable.getState(), Color.TRANSPARENT);
        return new PorterDuffColorFilter(color, tintMode);
    }
}
