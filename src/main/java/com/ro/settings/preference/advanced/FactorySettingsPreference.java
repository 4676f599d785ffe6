/*
 * Puts FactorySettingsActivity behind a password dialog. onClick inflates the dialog layout,
 * stores its EditText in passwordInput, shows a non-cancelable dialog, and 200 ms later focuses
 * the field and raises the keyboard. OK then runs verifyPassword, which compares the text with the
 * persist.sys.factory.setting.password system property and starts the activity only on an exact,
 * case-sensitive match.
 */
package com.ro.settings.preference.advanced;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ro.settings.R;
import com.ro.settings.factory.activity.FactorySettingsActivity;
import com.ro.settings.preference.base.BasePreference;

/**
 * A {@link BasePreference} displaying a transition to start {@link FactorySettingsActivity}.
 */
public class FactorySettingsPreference extends BasePreference {

    /**
     * The EditText field for the password input.
     */
    private EditText passwordInput;

    public FactorySettingsPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Verifies the entered password.
     *
     * @param dialog The click dialog.
     * @param which The which button.
     */
    private void verifyPassword(DialogInterface dialog, int which) {
        String enteredPassword = passwordInput.getText().toString();
        // The default is returned when the property is unset or empty, so a built-in password
        // applies until one has been stored.
        String storedPassword =
                SystemProperties.get("persist.sys.factory.setting.password", "soft1024");

        // A wrong entry does nothing at all: no toast is shown, and the dialog has already closed
        // on OK.
        if (storedPassword.equals(enteredPassword)) {
            // 密码正确，启动FactorySettingsActivity
            getContext().startActivity(new Intent(getContext(), FactorySettingsActivity.class));
        }
    }

    /**
     * Focus and show keyboard for password EditText.
     */
    private void focusPasswordInput() {
        // Relies on onClick having set passwordInput. It runs from postDelayed, so the dialog view
        // has had time to attach.
        passwordInput.requestFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordInput, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onClick() {
        super.onClick();
        // 加载对话框布局
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_verify_password, null);
        // Replaced on every tap, so verifyPassword reads the field of the most recent dialog.
        passwordInput = dialogView.findViewById(R.id.password_input);

        // 显示密码对话框
        new AlertDialog.Builder(getContext())
            .setView(dialogView)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> verifyPassword(dialog, which))
            .setNegativeButton(android.R.string.cancel, null)
            .setCancelable(false)
            .create().show();

        // Focus the input and show keyboard
        dialogView.postDelayed(this::focusPasswordInput, 200);
    }
}
