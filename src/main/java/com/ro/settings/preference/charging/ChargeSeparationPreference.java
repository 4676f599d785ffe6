/*
 * Switch bound to the chargeSeparation system setting, visible only on two device models. It
 * writes the setting when the user toggles it. While attached, it observes the setting's URI for
 * all users, so a change made elsewhere updates the switch. The observer is registered in
 * onAttached and removed in onDetached, so it only listens while the preference is in a hierarchy.
 */
package com.ro.settings.preference.charging;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.SwitchPreference;

import com.ro.settings.R;

import config.SettingKeys;
import app.tweaks.DeviceModels;

public class ChargeSeparationPreference extends SwitchPreference {

    // Listen for setting value changes and update toggle state
    private final ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Reads the stored value again instead of using selfChange, so the switch follows both
            // its own writes and outside writes.
            setChecked(SettingKeys.chargeSeparation.get());
        }
    };

    public ChargeSeparationPreference(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        setTitle(R.string.auto_charging_separate_title);
        // The initial state comes from the system setting, not from the preference's
        // shared-preferences store.
        setChecked(SettingKeys.chargeSeparation.get());

        setVisible(DeviceModels.isOdin3() || DeviceModels.isAynThor());
    }

    // Register setting observer
    @Override
    public void onAttached() {
        super.onAttached();
        getContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(SettingKeys.chargeSeparation.getKey()),
                true, contentObserver, UserHandle.USER_ALL
        );
    }

    // Unregister setting observer
    @Override
    public void onDetached() {
        super.onDetached();
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
    }

    // Persist switch state into settings
    @Override
    protected boolean persistBoolean(boolean newValue) {
        // The system setting is written first. Super then also stores the value in shared
        // preferences, and its result is returned.
        SettingKeys.chargeSeparation.set(newValue);
        return super.persistBoolean(newValue);
    }
}
