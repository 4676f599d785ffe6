/*
 * A preference that opens the cursor mode settings screen when clicked. Its visibility is read
 * from the stored mouse mode flag once, at construction, and is changed after that only by the
 * mouse mode switch.
 */
package com.ro.settings.preference.mousemode;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import config.SettingKeys;

import com.ro.settings.activity.CursorModeSettingsActivity;
import com.ro.settings.preference.base.BasePreference;

/**
 * Opens the cursor mode settings screen; it is shown only while mouse mode is on.
 */
public class CursorSettingsPreference extends BasePreference {

    public CursorSettingsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTitle(2131755521);
        // The mouse mode switch finds this preference by this key to show or hide it, so the key
        // must stay the same in both places.
        setKey("move_cursor_setting");
        setVisible(SettingKeys.MOUSE_MODE_ENABLED.get());
    }

    @Override
    protected void onClick() {
        super.onClick();

        Context context = getContext();
        context.startActivity(new Intent(context, CursorModeSettingsActivity.class));
    }

}
