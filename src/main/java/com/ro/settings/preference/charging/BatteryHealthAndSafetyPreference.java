/*
 * Preference row, shown only on two device models, that opens a dialog hosting a ChargeLimitView
 * when tapped. The dialog has a title but no buttons.
 */
package com.ro.settings.preference.charging;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.ro.settings.R;

import app.tweaks.DeviceModels;
import settings.chargelimit.ChargeLimitView;

public class BatteryHealthAndSafetyPreference extends Preference {

    public BatteryHealthAndSafetyPreference(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(R.string.battery_health_and_safety_title);
        setVisible(DeviceModels.isOdin3() || DeviceModels.isAynThor());
    }

    private void showHealthDialog(Context context) {
        // The view uses the preference's own context and the builder uses the passed one; onClick
        // passes getContext(), so both are the same.
        var view = new ChargeLimitView(getContext());

        new AlertDialog.Builder(context)
                .setTitle(R.string.battery_health_and_safety_title)
                .setView(view)
                .show();
    }

    @Override
    protected void onClick() {
        super.onClick();
        showHealthDialog(getContext());
    }
}
