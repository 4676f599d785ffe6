/*
 * TextView for category titles that paints its text in the current theme accent colour once, at
 * construction. The shorter constructors chain down to the four-argument one, passing 0 for any
 * missing style argument.
 */
package com.ro.settings.preference.base.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import theme.ThemeManager;

@SuppressLint("AppCompatCustomView")
public class BasePreferenceCategoryView extends TextView {

    public BasePreferenceCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePreferenceCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BasePreferenceCategoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTextColor();
    }

    private void applyTextColor() {
        // The colour is read only here, so a later palette change does not reach views already
        // created.
        setTextColor(ThemeManager.Palette.current.accentColor);
    }
}
