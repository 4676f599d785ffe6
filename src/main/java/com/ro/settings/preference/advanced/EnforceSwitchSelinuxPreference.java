/*
 * A switch bound to the selinuxEnforce setting. It shows the current value when constructed,
 * writes each toggle straight through, and is disabled where the setting reports that it is
 * unsupported.
 */
package com.ro.settings.preference.advanced;

import android.content.Context;
import android.util.AttributeSet;

import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.preference.base.BaseSwitchPreference;

public class EnforceSwitchSelinuxPreference extends BaseSwitchPreference {
    public EnforceSwitchSelinuxPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setEnabled(SettingKeys.selinuxEnforce.isSupported());
        refreshState();
    }

    public void refreshState() {
        setTitle(R.string.setting_selinux_enforce);
        setChecked(SettingKeys.selinuxEnforce.get());
    }

    @Override
    protected boolean persistBoolean(boolean isChecked) {
        SettingKeys.selinuxEnforce.set(isChecked);
        // Returning true tells the Preference that the value was stored, instead of
        // SharedPreferences.
        return true;
    }
}
