package com.ro.settings.preference.powersaving;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.ro.settings.R;

import app.settings.ui.AppPickerDialog;

/**
 * Each onClick call opens a new AppPickerDialog. This preference stores no value of its own.
 */
public class CleanProcessWhenStandByPreference extends Preference {

    public CleanProcessWhenStandByPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(R.string.clean_while_standby_name);
    }

    @Override
    protected void onClick() {
        super.onClick();
        new AppPickerDialog(getContext()).show();
    }
}
