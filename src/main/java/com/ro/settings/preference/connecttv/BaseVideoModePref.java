package com.ro.settings.preference.connecttv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemProperties;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.ro.settings.R;
import com.ro.settings.preference.base.BasePreference;

import app.tweaks.ToastUtils;

/**
 * Base for single-choice video mode dialogs; subclasses fill entries and handle the choice through
 * onClick(DialogInterface, int).
 */
public abstract class BaseVideoModePref extends BasePreference implements DialogInterface.OnClickListener {

    protected final String simpleName = getClass().getSimpleName();
    protected String[] entries;
    protected boolean portrait;

    public BaseVideoModePref(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set preference key
        setKey(simpleName);

        // Called from the super constructor path, so subclass fields are still unset when
        // initOptions and refreshSummary run.
        initOptions();
        setTitle(getTitleResId());
        refreshSummary();
    }

    // Return the title resource ID to use in the dialog
    protected abstract int getTitleResId();

    // Return the currently selected index
    protected abstract int getSelectedIndex();

    // Refresh and update the preference summary text
    protected abstract void refreshSummary();

    // Populate and configure the entries array for the dialog
    protected abstract void initOptions();

    // Refresh rate label, optionally for the given entry indices
    protected abstract String getRefreshRateLabel(int... index);

    // Set the panel orientation property and show a toast
    protected final void setOrientation(boolean portrait) {
        // True writes "270", false writes "0"; the toast follows, as the change needs a reboot.
        SystemProperties.set("persist.panel.rds.orientation", portrait ? "270" : "0");
        ToastUtils.showResource(R.string.reboot_email_android);
    }


    /**
     * Stores under this preference's key; values that are neither Integer nor String are dropped,
     * but apply still runs.
     */
    protected <T> void persistValue(@NonNull T value) {
        var editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

        if (value instanceof Integer integer) {
            editor.putInt(getKey(), integer);
        } else if (value instanceof String string) {
            editor.putString(getKey(), string);
        }

        editor.apply();
    }

    // Display the selection dialog when the preference is clicked
    @Override
    protected void onClick() {
        super.onClick();

        new AlertDialog.Builder(getContext())
                .setTitle(getTitleResId())
                .setSingleChoiceItems(entries, getSelectedIndex(), this)
                .show();
    }
}
