/*
 * Lets the user set two cursor sensitivities with slider bars loaded from SettingKeys. Save pushes
 * both bar values into GamepadManager, stores them and calls DeadZoneStore.save(); Reset does the
 * same with 0.15 for both; Cancel changes nothing. All three buttons go through one onClick.
 */
package app.settings.ui;

import app.tweaks.DeadZoneStore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.view.CursorSensitivitySeekBar;

import gamepad.GamepadManager;

public class CursorSensitivityDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final CursorSensitivitySeekBar firstSensitivityBar;
    private final CursorSensitivitySeekBar secondSensitivityBar;

    public CursorSensitivityDialog(Context context) {
        super(context);
        setTitle(context.getString(2131755082));
        setMessage(context.getString(2131755080));

        final View view = LayoutInflater.from(context).inflate(2131493004, null);
        firstSensitivityBar = view.findViewById(R.id.sensitivity_first);
        secondSensitivityBar = view.findViewById(R.id.sensitivity_second);

        final TextView firstTitle = view.findViewById(R.id.sensitivity_first_title);
        final TextView secondTitle = view.findViewById(R.id.sensitivity_second_title);

        firstTitle.setText(2131755203);
        secondTitle.setText(2131755288);

        setView(view);
        // All three buttons share this listener; the dialog closes after any of them is pressed.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(2131755430), this);
        setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(2131755344), this);

        // The bar's range is set before the stored value, so the value is placed within the final
        // 5 to 50 range.
        firstSensitivityBar.setMinValue(5);
        firstSensitivityBar.setMaxValue(50);

        secondSensitivityBar.setMinValue(5);
        secondSensitivityBar.setMaxValue(50);

        firstSensitivityBar.setSensitivity(SettingKeys.FIRST_CURSOR_SENSITIVITY.get());
        secondSensitivityBar.setSensitivity(SettingKeys.SECOND_CURSOR_SENSITIVITY.get());
    }

    /**
     * Index 0 writes the first setting and 1 the second; any other index is ignored.
     */
    private void saveSensitivity(int index, float sensitivity) {
        switch (index) {
            case 0:
                SettingKeys.FIRST_CURSOR_SENSITIVITY.set(sensitivity);
                break;
            case 1:
                SettingKeys.SECOND_CURSOR_SENSITIVITY.set(sensitivity);
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The live GamepadManager values are updated first, then the same numbers are stored, then
        // DeadZoneStore.save() runs once for both.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            GamepadManager.getInstance().setSensitivity(0, firstSensitivityBar.getSensitivity());
            GamepadManager.getInstance().setSensitivity(1, secondSensitivityBar.getSensitivity());
            saveSensitivity(0, firstSensitivityBar.getSensitivity());
            saveSensitivity(1, secondSensitivityBar.getSensitivity());
            DeadZoneStore.save();
        } else if (which == BUTTON_NEUTRAL) {
            // Reset writes 0.15 to both slots, both live and stored, without reading the bars.
            GamepadManager.getInstance().setSensitivity(0, 0.15f);
            GamepadManager.getInstance().setSensitivity(1, 0.15f);
            saveSensitivity(0, 0.15f);
            saveSensitivity(1, 0.15f);
            DeadZoneStore.save();
        }
    }
}
