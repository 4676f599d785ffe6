package com.ro.settings.preference.powersaving;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.ro.settings.R;

import app.settings.ui.AppPickerDialog;

/**
 * Each X call opens a new AppPickerDialog. This preference stores no value of its own.
 */
public class CleanProcessWhenStandByPreference extends Preference {

    public CleanProcessWhenStandByPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        I0(R.string.clean_while_standby_name);
    }

    @Override
    protected void X() {
        super.X();
        new AppPickerDialog(p()).show();
    }
}
