/*
 * Tints surface-coloured backgrounds with an overlay colour whose strength grows with elevation,
 * using theme values read once in the constructor. applyOverlay checks the enable flag and the
 * surface match, then compositeOverlay blends in the overlay at the alpha from
 * calculateOverlayAlpha.
 */
package material.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlayHelper {
    private final boolean overlayEnabled;
    private final int overlayColor;
    private final int surfaceColor;
    private final float density;

    public ElevationOverlayHelper(Context context) {
        overlayEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Alpha is forced to 255 before comparing, so a translucent copy of the surface colour still
     * counts as surface.
     */
    private boolean isSurfaceColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    public float calculateOverlayAlpha(float elevation) {
        if (density <= 0 || elevation <= 0) {
            return 0;
        }
        // Elevation arrives in pixels and is turned back into dp; for example, 16px at density 2
        // gives log1p(8)≈2.197, so (4.5×2.197+2)/100≈0.119.
        float alphaValue = (4.5f * (float) Math.log1p(elevation / density) + 2) / 100f;
        return Math.min(alphaValue, 1);
    }

    public int compositeOverlay(int backgroundColor, float elevation) {
        float overlayAlphaFraction = calculateOverlayAlpha(elevation);
        int backgroundAlpha = Color.alpha(backgroundColor);
        // Blending uses an opaque copy and the original alpha is put back afterwards, so the
        // overlay shifts the colour but not its transparency.
        int opaqueBackgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255);
        int compositedColor = MaterialColors.layer(opaqueBackgroundColor, overlayColor, overlayAlphaFraction);
        return ColorUtils.setAlphaComponent(compositedColor, backgroundAlpha);
    }

    public int applyOverlay(int color, float elevation) {
        return overlayEnabled && isSurfaceColor(color) ? compositeOverlay(color, elevation) : color;
    }

    public boolean isEnabled() {
        return overlayEnabled;
    }
}
