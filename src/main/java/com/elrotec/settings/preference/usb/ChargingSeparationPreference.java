/*
 * Switch backed by SettingKeys.chargeSeparation rather than shared preferences; changes go through
 * ChargeController.setSeparation.
 */
package com.elrotec.settings.preference.usb;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

import charging.ChargeController;

import config.SettingKeys;

public class ChargingSeparationPreference extends SwitchPreference {

    public ChargingSeparationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(2131755331);
        setChecked(SettingKeys.chargeSeparation.get());
    }

    @Override
    protected boolean persistBoolean(boolean preferenceValue) {
        boolean switchValue = SettingKeys.chargeSeparation.get();

        // Only a real change is applied. Returning false when the value already matches reports
        // that nothing was persisted.
        if (switchValue != preferenceValue) {
            ChargeController.setSeparation(preferenceValue);
            return true;
        }

        return false;
    }
}
