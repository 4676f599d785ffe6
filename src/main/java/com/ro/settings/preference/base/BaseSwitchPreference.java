/*
 * Switch preference that adds two steps after the library binds its row. It makes the row ignore
 * touches while obscured. It also recolours the switch, but only when the switch is the nested
 * CustomSwitchCompat type. The tints read the theme accent on each bind, so a rebind picks up
 * palette changes.
 */
package com.ro.settings.preference.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.ro.settings.R;

import theme.ThemeManager;

public class BaseSwitchPreference extends SwitchPreference {

    public BaseSwitchPreference(@NonNull Context context) {
        this(context, null);
    }

    public BaseSwitchPreference(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        var switchView = holder.findViewById(android.R.id.switch_widget);
        if (switchView != null) {
            // Set on the root of the row's hierarchy, so an obscured touch is filtered there
            // before it can reach any child, not just the switch.
            switchView.getRootView().setFilterTouchesWhenObscured(true);
            // Tints are applied only when the inflated widget is this class's CustomSwitchCompat;
            // any other switch type keeps its default colours.
            if (switchView instanceof CustomSwitchCompat toggleSwitch) {
                // ColorStateList takes the first matching entry, so checked must come first. The
                // empty state set {} matches every other state, so an unchecked thumb falls back
                // to gray.
                toggleSwitch.setThumbTintList(new ColorStateList(
                        new int[][]{{android.R.attr.state_checked}, {}},
                        new int[]{ThemeManager.Palette.current.accentColor, Color.GRAY}
                ));
                toggleSwitch.setTrackTintList(new ColorStateList(
                        new int[][]{{android.R.attr.state_checked}, {}},
                        new int[]{ThemeManager.Palette.current.accentColor, getContext().getColor(R.color.guideline_color)}
                ));
            }
        }
    }

    /**
     * Marker subclass of SwitchCompat; a layout must inflate this exact type for the tinting in
     * onBindViewHolder to apply.
     */
    static class CustomSwitchCompat extends SwitchCompat {
        public CustomSwitchCompat(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
