package com.ro.settings.preference.powersaving;

import android.content.Context;
import android.util.AttributeSet;

import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.preference.base.BaseSwitchPreference;

/**
 * The switch reads its starting state from CLEAN_FOREGROUND_PROCESSES, and setVisible gets POWER_SAVING
 * once at construction, so it does not track later changes.
 */
public class AllowTheCleaningOfForegroundProcesses extends BaseSwitchPreference {

    public AllowTheCleaningOfForegroundProcesses(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKey(SettingKeys.CLEAN_FOREGROUND_PROCESSES.getKey());
        setupPreference();
    }

    private void setupPreference() {
        setTitle(R.string.allow_the_cleaning_of_foreground_processes_name);
        setVisible(SettingKeys.POWER_SAVING.get());
        setChecked(SettingKeys.CLEAN_FOREGROUND_PROCESSES.get());
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        SettingKeys.CLEAN_FOREGROUND_PROCESSES.set(value);
        return super.persistBoolean(value);
    }
}
