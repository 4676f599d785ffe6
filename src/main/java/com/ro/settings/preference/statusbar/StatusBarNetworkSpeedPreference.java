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
        I0(R.string.statusbar_network_speed_name);
        // j0 writes NETWORK_SPEED itself and always returns true, without calling super.j0.
        R0(SettingKeys.NETWORK_SPEED.get());
    }

    @Override
    protected boolean j0(boolean value) {
        SettingKeys.NETWORK_SPEED.set(value);
        return true;
    }
}
