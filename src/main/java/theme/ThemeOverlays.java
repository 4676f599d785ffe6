package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlays {
    private static final int[] themeAttrs = {
            android.R.attr.theme,
            R.attr.theme,
    };

    private static final int[] overlayAttrs = {
            R.attr.materialThemeOverlay,
    };

    // Read resource IDs for 'android:theme' (preferred) and 'theme' attributes:
    private static int readThemeId(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        int platformTheme = a.getResourceId(0, 0);
        int appTheme = a.getResourceId(1, 0);
        // TypedArray must be recycled after use and not read afterwards.
        a.recycle();

        return platformTheme != 0 ? platformTheme : appTheme;
    }

    // Read resource ID for 'materialThemeOverlay' attribute:
    private static int readOverlayId(Context context, AttributeSet attrs, int style, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, style, defStyleRes);
        int overlayId = a.getResourceId(0, 0);
        a.recycle();

        return overlayId;
    }

    // Check XML attributes to see if an overlay theme resource ID can be found. If one is found
    // and is different to the currently applied one, wrap context with the overlay.
    public static Context wrapWithOverlay(Context context, AttributeSet attrs, int style, int defStyleRes) {
        int overlayId = readOverlayId(context, attrs, style, defStyleRes);
        // Prevents stacking the same overlay again when a view is inflated from an already wrapped
        // context.
        boolean isAlreadyWrapped = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == overlayId;

        if ((overlayId != 0) && !isAlreadyWrapped) {
            Context overlayContext = new ContextThemeWrapper(context, overlayId);
            // The theme is read from the original context and applied with force=true on top of
            // the overlay, so an explicit android:theme or theme attribute overrides values the
            // overlay sets.
            int themeId = readThemeId(context, attrs);

            if (themeId != 0) {
                overlayContext.getTheme().applyStyle(themeId, true);
            }

            return overlayContext;
        }

        return context;
    }
}
