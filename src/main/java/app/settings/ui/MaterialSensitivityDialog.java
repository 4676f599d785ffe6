/*
 * Edits the two stick deadzones through a MaterialDialog with Save, Cancel and Reset buttons,
 * despite the sensitivity names. The bars start from GamepadManager's current deadzones rather
 * than from stored settings. Save and Reset push values to GamepadManager, store them in the left
 * and right joystick deadzone settings, call DeadZoneStore.save() and close the dialog; Cancel
 * only closes it.
 */
package app.settings.ui;

import app.tweaks.DeadZoneStore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import config.SettingKeys;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ro.settings.R;
import com.ro.settings.view.CursorSensitivitySeekBar;

import gamepad.GamepadManager;

public class MaterialSensitivityDialog implements View.OnClickListener {
    private Context context;
    private TextView saveButton;
    private TextView cancelButton;
    private TextView resetButton;
    private CursorSensitivitySeekBar firstBar;
    private CursorSensitivitySeekBar secondBar;
    private MaterialDialog dialog;

    /**
     * bindViews must run before createDialog, since the dialog receives the view whose buttons and
     * bars are already wired up.
     */
    public MaterialSensitivityDialog(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(2131492908, null);

        this.bindViews(view);

        this.dialog = createDialog(context, view);
    }

    private MaterialDialog createDialog(Context context, View view) {
        MaterialDialog materialDialog = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());

        final Window window = materialDialog.getWindow();

        window.setAttributes(window.getAttributes());
        materialDialog.setContentView(view);
        // The dialog can also be closed with the back button, which, like Cancel, saves nothing.
        materialDialog.cancelable(true);

        // With ADJUST_PAN the window slides up rather than resizing when a soft keyboard appears.
        materialDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return materialDialog;
    }

    private void bindViews(View view) {
        saveButton = view.findViewById(R.id.btn_done);
        cancelButton = view.findViewById(R.id.btn_cancel);
        resetButton = view.findViewById(R.id.btn_reset);

        resetButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        TextView title = view.findViewById(R.id.txt_dialog_title);

        title.setText(2131755079);

        // The bars use a 5 to 50 range set before their initial value, so that value is placed in
        // the final range.
        firstBar = view.findViewById(2131296686);
        firstBar.setMinValue(5);
        firstBar.setMaxValue(50);

        secondBar = view.findViewById(2131296687);
        secondBar.setMinValue(5);
        secondBar.setMaxValue(50);

        // Slot 0 feeds the first bar and slot 1 the second, matching the order used when saving.
        firstBar.setSensitivity(GamepadManager.getInstance().getStickDeadzone(0));
        secondBar.setSensitivity(GamepadManager.getInstance().getStickDeadzone(1));
    }

    /**
     * Index 0 maps to the left stick and 1 to the right; any other index is ignored.
     */
    private void saveSensitivity(int index, float sensitivity) {
        switch (index) {
            case 0:
                SettingKeys.LEFT_JOYSTICK_DEAD_ZONE.set(sensitivity);
                break;
            case 1:
                SettingKeys.RIGHT_JOYSTICK_DEAD_ZONE.set(sensitivity);
                break;
        }
    }

    /**
     * Shows the same dialog built in the constructor; the bars keep whatever values they held when
     * it was last closed.
     */
    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == saveButton) {
                // Live values are applied before storing, so GamepadManager uses them even if a
                // later step throws.
                GamepadManager.getInstance().setStickDeadzone(0, firstBar.getSensitivity());
                GamepadManager.getInstance().setStickDeadzone(1, secondBar.getSensitivity());

                saveSensitivity(0, firstBar.getSensitivity());
                saveSensitivity(1, secondBar.getSensitivity());

                DeadZoneStore.save();

                this.dialog.dismiss();
            } else if (v == cancelButton) {
                this.dialog.dismiss();
            } else if (v == resetButton) {
                // Reset writes 0.15 to both sticks without reading the bars, then closes.
                GamepadManager.getInstance().setStickDeadzone(0, 0.15f);
                GamepadManager.getInstance().setStickDeadzone(1, 0.15f);

                saveSensitivity(0, 0.15f);
                saveSensitivity(1, 0.15f);

                DeadZoneStore.save();

                this.dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
