/*
 * Edits PROCESS_LIMIT through a single-choice dialog over process_limit_entries, storing the
 * chosen position minus one.
 */
package com.ro.settings.preference.powersaving;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.preference.Preference;

import config.SettingKeys;

import com.ro.settings.R;

public class ProcessLimitPreference extends Preference {

    public ProcessLimitPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKey(SettingKeys.PROCESS_LIMIT.getKey());
        initTitle();
    }

    /**
     * Dialog positions are shifted by one from stored values: position 0 stores -1, and position 3
     * stores 2.
     */
    private static void onLimitSelected(DialogInterface dialog, int which) {
        SettingKeys.PROCESS_LIMIT.set(which - 1);
        dialog.dismiss();
    }

    private void showLimitDialog() {
        // The stored value plus one selects the checked row, so -1 checks the first entry. No
        // summary is set, so the value shows only inside the dialog.
        int limit = SettingKeys.PROCESS_LIMIT.get();
        new AlertDialog.Builder(getContext())
            .setSingleChoiceItems(R.array.process_limit_entries, limit + 1, (dialog, which) -> onLimitSelected(dialog, which))
            .show();
    }

    public void initTitle() {
        setTitle(R.string.process_limit_name);
    }

    @Override
    protected void onClick() {
        super.onClick();
        showLimitDialog();
    }
}
