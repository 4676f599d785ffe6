/*
 * Preference row that shows and edits the charging LED brightness setting through a five-option
 * radio dialog; it is hidden on one device model. The stored float is one of 1, 0.5, 0.25, 0.1 or
 * 0, and each value is tied to a tappable row and a label. A tap checks its radio button, clears
 * the rest, writes the setting and refreshes the summary at once, without waiting for the dialog
 * to close. Both the summary and the preselected button come from exact float comparison against
 * those same constants.
 */
package com.ro.settings.preference.charging;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.ro.settings.R;

import config.SettingKeys;
import app.tweaks.DeviceModels;

public class ChargingLEDBrightnessPreference extends Preference {

    /**
     * Fully qualified class name, public for outside callers; no code in this class reads it.
     */
    @NonNull public static final String CLASS_NAME = ChargingLEDBrightnessPreference.class.getName();

    public ChargingLEDBrightnessPreference(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        setTitle(R.string.light_brightness_title);
        // The summary is set in the constructor, so the row shows the stored level before any
        // dialog opens.
        updateSummary();

        setVisible(!DeviceModels.isAynThor());
    }

    // Map stored brightness value to a readable label
    @NonNull
    private String getBrightnessLabel(@NonNull Context context) {
        var value = SettingKeys.chargingLedBrightness.get();
        // Exact == works because every write uses the same float literals as these checks. Any
        // other stored value, 1 included, falls through to the 100% label; for example 0.25f
        // matches the second branch.
        return value == 0.5f ? context.getString(R.string.charger_led_brightness_50)
                : value == 0.25f ? context.getString(R.string.charger_led_brightness_25)
                : value == 0f ? context.getString(R.string.charger_led_brightness_0)
                : value == 0.1f ? context.getString(R.string.charger_led_brightness_10)
                : context.getString(R.string.charger_led_brightness_100);
    }

    // Show brightness selection dialog
    private void showBrightnessDialog(@NonNull Context context) {
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        var dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_charging_brightness, null);

        // Each option pairs a clickable row with its radio button. Taps are handled on the rows,
        // and the handlers keep the buttons mutually exclusive by hand.
        LinearLayout fullBrightnessOption = dialogView.findViewById(R.id.layout_full_led_brightness);
        LinearLayout disableLightOption = dialogView.findViewById(R.id.layout_disable_led_light);
        LinearLayout lowBrightnessOption = dialogView.findViewById(R.id.layout_charging_brightness_low);
        LinearLayout mediumLowBrightnessOption = dialogView.findViewById(R.id.layout_charging_brightness_medium_low);
        LinearLayout halfBrightnessOption = dialogView.findViewById(R.id.layout_charging_brightness_half);

        RadioButton fullBrightnessSelector = dialogView.findViewById(R.id.full_led_brightness_selector);
        RadioButton disableLightSelector = dialogView.findViewById(R.id.disable_led_light_selector);
        RadioButton lowBrightnessSelector = dialogView.findViewById(R.id.charging_brightness_low_selector);
        RadioButton mediumLowBrightnessSelector = dialogView.findViewById(R.id.charging_brightness_medium_low_selector);
        RadioButton halfBrightnessSelector = dialogView.findViewById(R.id.charging_brightness_half_selector);

        // Each handler checks its own button and clears the other four.
        fullBrightnessOption.setOnClickListener(v -> {
            fullBrightnessSelector.setChecked(true);
            disableLightSelector.setChecked(false);
            lowBrightnessSelector.setChecked(false);
            mediumLowBrightnessSelector.setChecked(false);
            halfBrightnessSelector.setChecked(false);
            // The write takes effect immediately; there is no confirm step, and the close button
            // only dismisses.
            SettingKeys.chargingLedBrightness.set(1f);
            updateSummary();
        });

        disableLightOption.setOnClickListener(v -> {
            fullBrightnessSelector.setChecked(false);
            disableLightSelector.setChecked(true);
            lowBrightnessSelector.setChecked(false);
            mediumLowBrightnessSelector.setChecked(false);
            halfBrightnessSelector.setChecked(false);
            SettingKeys.chargingLedBrightness.set(0f);
            updateSummary();
        });

        lowBrightnessOption.setOnClickListener(v -> {
            lowBrightnessSelector.setChecked(true);
            mediumLowBrightnessSelector.setChecked(false);
            halfBrightnessSelector.setChecked(false);
            fullBrightnessSelector.setChecked(false);
            disableLightSelector.setChecked(false);
            // 0.1f matches the 10% label branch in getBrightnessLabel.
            SettingKeys.chargingLedBrightness.set(0.1f);
            updateSummary();
        });

        mediumLowBrightnessOption.setOnClickListener(v -> {
            lowBrightnessSelector.setChecked(false);
            mediumLowBrightnessSelector.setChecked(true);
            halfBrightnessSelector.setChecked(false);
            fullBrightnessSelector.setChecked(false);
            disableLightSelector.setChecked(false);
            SettingKeys.chargingLedBrightness.set(0.25f);
            updateSummary();
        });

        halfBrightnessOption.setOnClickListener(v -> {
            lowBrightnessSelector.setChecked(false);
            mediumLowBrightnessSelector.setChecked(false);
            halfBrightnessSelector.setChecked(true);
            fullBrightnessSelector.setChecked(false);
            disableLightSelector.setChecked(false);
            SettingKeys.chargingLedBrightness.set(0.5f);
            updateSummary();
        });

        // The initial radio state mirrors the stored value; if it is none of the five constants,
        // no button starts checked.
        var key = SettingKeys.chargingLedBrightness;
        fullBrightnessSelector.setChecked(key.get() == 1f);
        disableLightSelector.setChecked(key.get() == 0f);
        lowBrightnessSelector.setChecked(key.get() == 0.1f);
        mediumLowBrightnessSelector.setChecked(key.get() == 0.25f);
        halfBrightnessSelector.setChecked(key.get() == 0.5f);

        // The only button is close, and it has no listener, so it simply dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.light_brightness_title)
                .setView(dialogView)
                .setNegativeButton(R.string.dialog_close, null)
                .show();
    }

    // Refresh summary using current brightness
    private void updateSummary() {
        // Called after every write so the summary follows the setting while the dialog is still
        // open.
        setSummary(getBrightnessLabel(getContext()));
    }

    @Override
    protected void onClick() {
        super.onClick();
        // A new dialog is built on each click, which re-reads the stored value to preselect a
        // button.
        showBrightnessDialog(getContext());
    }
}
