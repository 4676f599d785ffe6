/*
 * Category header that replaces the row layout and always reserves icon space, so its title lines
 * up with preferences that have icons.
 */
package com.ro.settings.preference.base.category;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

import com.ro.settings.R;

public class BasePreferenceCategory extends PreferenceCategory {

    public BasePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every shorter constructor chains here, so the layout and icon spacing are set whichever
        // constructor XML inflation picks.
        setupCategory();
    }

    private void setupCategory() {
        setLayoutResource(R.layout.base_preference_category);
        setIconSpaceReserved(true);
    }

    public BasePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BasePreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
