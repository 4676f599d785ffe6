package com.ro.settings.preference.mousemode;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.ro.settings.activity.MouseModeHelpActivity;
import com.ro.settings.preference.base.BasePreference;

import config.SettingKeys;
import display.DisplayUtils;

public class MouseModeHelpPreference extends BasePreference {
    public MouseModeHelpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(2131755505);
        setKey("mouse_mode_help");

        // In compact mode the help screen stays hidden whatever the mouse mode setting is;
        // otherwise it follows mouse mode.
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
        context.startActivity(new Intent(context, MouseModeHelpActivity.class));
    }
}
