package com.ro.settings.preference.mousemode;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.ro.settings.activity.MouseModeMappingActivity;
import com.ro.settings.preference.base.BasePreference;

import config.SettingKeys;
import display.DisplayUtils;

/**
 * A Preference in charge of displaying the Mouse Mode Key Mapping Activity.
 * <p>
 *     See {@link MouseModeMappingActivity}.
 * </p>
 */
public class KeyMappingSettingsPreference extends BasePreference {

    public KeyMappingSettingsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(2131755513);
        setKey("key_map_setting");

        // In compact mode the key mapping screen stays hidden whatever the mouse mode setting
        // is.
        if (DisplayUtils.isCompactMode()) {
            setVisible(false);
        } else {
            setVisible(SettingKeys.MOUSE_MODE_ENABLED.get());
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        Context context = getContext();
        context.startActivity(new Intent(context, MouseModeMappingActivity.class));
    }

}
