package app.motion;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Property;

import java.util.WeakHashMap;

/**
 * A property for the alpha of Drawables that also works before API 19, where the alpha
 * cannot be read back from the Drawable itself.
 */
public class DrawableAlphaProperty extends Property<Drawable, Integer> {

    /** Property instance for setting and getting the alpha as an Integer.*/
    public static final Property<Drawable, Integer> INSTANCE = new DrawableAlphaProperty();
    /**
     * Weak keys let drawables be collected. Entries are written only below API 19.
     */
    private final WeakHashMap<Drawable, Integer> alphaMap = new WeakHashMap<>();

    private DrawableAlphaProperty() {
        super(Integer.class, "drawableAlphaCompat");
    }

    @Override
    public Integer get(Drawable object) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return object.getAlpha();
        } else {
            // A drawable never set through this property reads as 255, fully opaque.
            return this.alphaMap.containsKey(object) ? this.alphaMap.get(object) : 255;
        }
    }

    @Override
    public void set(Drawable object, Integer value) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // The value is recorded before setAlpha so that get can return it where the drawable
            // can't report it.
            this.alphaMap.put(object, value);
        }

        object.setAlpha(value);
    }
}
