package com.ro.settings.preference.mousemode;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.ro.settings.activity.MouseModeHelpActivity;
import com.ro.settings.preference.base.BasePreference;

import config.SettingKeys;
import util.DisplayUtils;

public class MouseModeHelpPreference extends BasePreference {
    public MouseModeHelpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        I0(2131755505);
        z0("mouse_mode_help");

        // In compact mode the help screen stays disabled whatever the mouse mode setting is;
        // otherwise it follows mouse mode.
        if (DisplayUtils.isCompactMode()) {
            K0(false);
        } else {
            boolean flag = SettingKeys.MOUSE_MODE_ENABLED.get();
            K0(flag);
        }
    }

    @Override
    protected void X() {
        super.X();
        Context context = getContext();
        context.startActivity(new Intent(context, MouseModeHelpActivity.class));
    }
}
