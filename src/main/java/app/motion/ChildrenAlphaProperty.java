package app.motion;

import android.util.Property;
import android.view.ViewGroup;

import com.google.android.material.R;

/**
 * A property that sets the alpha values of all the children of a ViewGroup.
 */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    /** Property instance for setting and getting the alpha.*/
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup object) {
        // The last value set is kept in a view tag. Before any set, get reports fully opaque 1.0.
        Float alpha = (Float) object.getTag(R.id.mtrl_internal_children_alpha_tag);
        return alpha != null ? alpha : 1.0F;
    }

    @Override
    public void set(ViewGroup object, Float value) {
        // Unboxing here means a null value throws before the tag or any child changes.
        float alpha = value;
        object.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
        int childCount = object.getChildCount();

        // Only children present at this moment are updated. Children added later keep their own
        // alpha.
        for (int i = 0; i < childCount; ++i) {
            object.getChildAt(i).setAlpha(alpha);
        }

    }
}
