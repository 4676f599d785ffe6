/*
 * A switch for the status bar network speed setting, kept in NETWORK_SPEED rather than in the
 * preference's own storage.
 */
package com.ro.settings.preference.statusbar;

import android.content.Context;
import android.util.AttributeSet;

import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.preference.base.BaseSwitchPreference;

public class StatusBarNetworkSpeedPreference extends BaseSwitchPreference {

    public StatusBarNetworkSpeedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreference();
    }

    public void initPreference() {
        setTitle(R.string.statusbar_network_speed_name);
        // persistBoolean writes NETWORK_SPEED itself and always returns true, without calling super.
        setChecked(SettingKeys.NETWORK_SPEED.get());
    }

    /**
     * Returning true tells the preference the value was stored, even though nothing reaches its
     * SharedPreferences. The switch state is read back from NETWORK_SPEED on each construction.
     */
    @Override
    protected boolean persistBoolean(boolean value) {
        SettingKeys.NETWORK_SPEED.set(value);
        return true;
    }
}
