/*
 * Lets the user choose one of four vibration strengths (0.2, 0.6, 0.9 or 1.0), stored in
 * SettingKeys.vibrationStrength, and shows the current one as the summary. The dialog rows save
 * the value as soon as they are tapped, so there is no confirm button. The neutral button plays a
 * test pattern and keeps the dialog open by clearing the dialog's private showing flag through
 * reflection. The negative button sets the flag again so the dialog can close.
 */
package com.elrotec.settings.preference.vibrate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.preference.Preference;

import com.ro.settings.R;

import app.tweaks.DeviceModels;

import config.KeyMapping;
import config.SettingKeys;

import java.lang.reflect.Field;

public class VibrateStrengthPreference extends Preference {

    private static final String TAG = VibrateStrengthPreference.class.getName();

    public VibrateStrengthPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTitle(2131755574);
        updateSummary();
    }

    private String getStrengthLabel(Context context) {
        float v = SettingKeys.vibrationStrength.get();

        // These are exact float compares; 0.2 and any value not listed here fall through to the
        // last label.
        if (v == 0.9f) {
            return context.getString(2131755140);
        }

        if (v == 0.6f) {
            return context.getString(2131755224);
        }

        if (v == 1.0f) {
            return context.getString(2131755223);
        }

        return context.getString(2131755219);
    }

    /**
     * Marks the dialog as showing so the dismiss that follows a button click closes it; this
     * relies on the private mShowing field of the Dialog superclass, and failures are only logged.
     */
    private static void letDismissClose(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // set true to know current Dialog is show
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the dialog open so the test can be repeated. Reflection and vibration share one try
     * block, so a missing field also skips the vibration, and the exception is only printed.
     */
    private static void vibrateKeepingDialogOpen(Context context, DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // with the flag cleared, the dismiss after the button click does nothing
            field.set(dialog, false);

            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Cancelling first stops a pattern still running from an earlier press before the new
            // one starts.
            v.cancel();
            // Entries alternate off and on, starting with off: wait 100 ms, then three 1000 ms
            // pulses with 500 ms gaps, 4100 ms in all. The -1 plays the pattern once.
            long[] pattern = {100, 1000, 500, 1000, 500, 1000};
            v.vibrate(pattern, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showStrengthDialog(Context context) {
        View view = LayoutInflater
                .from(context)
                .inflate(2131492931, null);

        LinearLayout llWeak = view.findViewById(R.id.ll_weak);
        LinearLayout llMedium = view.findViewById(R.id.ll_medium);
        LinearLayout llStrong = view.findViewById(R.id.ll_strong);
        LinearLayout llMax = view.findViewById(R.id.ll_max);

        // On this variant the 1.0 level cannot be picked from the dialog.
        if (DeviceModels.isVariantO()) {
            llMax.setVisibility(View.GONE);
        }

        RadioButton rbWeak = view.findViewById(R.id.vibration_rb_weak);
        RadioButton rbMedium = view.findViewById(R.id.vibration_rb_medium);
        RadioButton rbStrong = view.findViewById(R.id.vibration_rb_strong);
        RadioButton rbMax = view.findViewById(R.id.vibration_rb_max);

        // Each row listener sets all four buttons itself, saves its level and refreshes the
        // summary at once.
        llWeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbWeak.setChecked(true);
                rbMedium.setChecked(false);
                rbStrong.setChecked(false);
                rbMax.setChecked(false);
                SettingKeys.vibrationStrength.set(0.2f);
                updateSummary();
            }
        });

        llMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbWeak.setChecked(false);
                rbMedium.setChecked(true);
                rbStrong.setChecked(false);
                rbMax.setChecked(false);
                SettingKeys.vibrationStrength.set(0.6f);
                updateSummary();
            }
        });

        llStrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbWeak.setChecked(false);
                rbMedium.setChecked(false);
                rbStrong.setChecked(true);
                rbMax.setChecked(false);
                SettingKeys.vibrationStrength.set(0.9f);
                updateSummary();
            }
        });

        llMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbWeak.setChecked(false);
                rbMedium.setChecked(false);
                rbStrong.setChecked(false);
                rbMax.setChecked(true);
                SettingKeys.vibrationStrength.set(1.0f);
                updateSummary();
            }
        });

        KeyMapping.FloatSetting vibrationKey = SettingKeys.vibrationStrength;
        // These are exact compares against the stored value; if it matches none of the four, no
        // button starts checked.
        rbWeak.setChecked(Float.compare(vibrationKey.get(), 0.2f) == 0);
        rbMedium.setChecked(Float.compare(vibrationKey.get(), 0.6f) == 0);
        rbStrong.setChecked(Float.compare(vibrationKey.get(), 0.9f) == 0);
        rbMax.setChecked(Float.compare(vibrationKey.get(), 1.0f) == 0);
        new AlertDialog.Builder(context)
                .setTitle(2131755574)
                .setView(view)
                .setNegativeButton(2131755336, (dialog, which)-> letDismissClose(dialog))
                .setNeutralButton(2131755319, (dialog, which) -> vibrateKeepingDialogOpen(context, dialog))
                .show();

    }

    /**
     * Called from the constructor and after every row tap, so the summary follows the stored
     * value.
     */
    private void updateSummary() {
        setSummary(getStrengthLabel(getContext()));
    }

    @Override
    protected void onClick() {
        super.onClick();
        showStrengthDialog(getContext());
    }
}
