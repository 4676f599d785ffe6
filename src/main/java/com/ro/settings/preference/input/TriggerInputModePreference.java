/*
 * Picks the trigger input mode from a single-choice dialog built from
 * R.array.trigger_input_mode_entries. The stored triggerInputMode value is used directly as the
 * preselected position, and a tap stores the tapped position, so the order of the array entries
 * defines each mode's number. The row is visible only on variants M, J, G, X, P, O and Q.
 */
package com.ro.settings.preference.input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import app.tweaks.DeviceModels;

import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.preference.base.BasePreference;

public class TriggerInputModePreference extends BasePreference {

    public TriggerInputModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTitle(R.string.trigger_input_mode);
        setVisible(DeviceModels.isVariantM() || DeviceModels.isVariantJ() || DeviceModels.isVariantG() || DeviceModels.isVariantX() || DeviceModels.isVariantP() || DeviceModels.isVariantO() || DeviceModels.isVariantQ());
    }

    /**
     * which is the 0-based position in the entries array; e.g. tapping the second entry stores 1.
     * The dialog stays open after a choice until Cancel is pressed.
     */
    private static void onModeSelected(DialogInterface dialog, int which) {
        SettingKeys.triggerInputMode.set(which);
    }

    @Override
    protected void onClick() {
        super.onClick();

        Context context = getContext();
        new AlertDialog.Builder(context)
                .setTitle(R.string.trigger_input_mode)
                .setSingleChoiceItems(R.array.trigger_input_mode_entries, SettingKeys.triggerInputMode.get(), (dialog, which) -> {
                    onModeSelected(dialog, which);
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }
}
