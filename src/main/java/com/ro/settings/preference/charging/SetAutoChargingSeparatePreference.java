package com.ro.settings.preference.charging;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.ro.settings.R;

import config.SettingKeys;

import java.util.stream.IntStream;

/**
 * List of charge limits 0 to 99 backed by the chargeSeparationLevel setting; the change listener
 * does the saving.
 */
public class SetAutoChargingSeparatePreference extends ListPreference implements Preference.OnPreferenceChangeListener {

    public SetAutoChargingSeparatePreference(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        setKey(SettingKeys.chargeSeparationLevel.getKey());
        setTitle(R.string.charger_limit_title);
        updateValueSummary();
        setOnPreferenceChangeListener(this);

        // Only available when the property is set and the charging tile is present
        String qsTiles = Settings.Secure.getString(context.getContentResolver(),
                "sysui_qs_tiles");
        // Both the system property and a tile whose name contains "charging" are required, and are
        // checked only at construction.
        setVisible(SystemProperties.getBoolean("persist.is.auto.charging.separate", false) &&
                !TextUtils.isEmpty(qsTiles) && qsTiles.contains("charging"));

        setDialogTitle(getTitle());

        // Options from 0 to 99
        String[] levels = IntStream.range(0, 100)
                .mapToObj(String::valueOf)
                .toArray(String[]::new);

        setEntries(levels);
        setEntryValues(levels);

        setDefaultValue(getSummary());
    }

    // Update summary with current stored value
    private void updateValueSummary() {
        setSummary(String.valueOf(SettingKeys.chargeSeparationLevel.get()));
    }

    // Save selected value and update summary
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals(getKey()) && newValue instanceof String stringValue) {
            // Integer.parseInt cannot fail here, because every value in the list is a decimal
            // string from 0 to 99.
            SettingKeys.chargeSeparationLevel.set(Integer.parseInt(stringValue));
            updateValueSummary();
            return true;
        }
        return false;
    }
}
