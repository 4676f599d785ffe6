/*
 * A two-choice dialog over the backlightPwm setting, shown only where DisplayUtils reports PWM
 * support. Item 0 stores "1" and item 1 stores "0".
 */
package com.ro.settings.preference.advanced;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import display.DisplayUtils;
import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.preference.base.BasePreference;

public class PwmControlPreference extends BasePreference {
  public PwmControlPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setTitle(R.string.pwm_control_title);
    setVisible(DisplayUtils.isPwmSupported());
  }

  private static void setPwmMode(DialogInterface dialog, int which) {
    // Example: picking the first entry stores "1", and any other index stores "0". The write
    // happens on selection, because the dialog has no OK button.
    SettingKeys.backlightPwm.set(which == 0 ? "1" : "0");
  }

  @Override protected void onClick() {
    super.onClick();
    Context context = getContext();
    // A stored "0" preselects item 1; any other value, "1" included, preselects item 0.
    new AlertDialog.Builder(context)
        .setTitle(R.string.pwm_control_title)
        .setSingleChoiceItems(
            R.array.pwm_control_entries,
            SettingKeys.backlightPwm.get().equals("0") ? 1 : 0,
            PwmControlPreference::setPwmMode)
        .setNegativeButton(R.string.cancel, null)
        .show();
  }
}
