/*
 * Shows the DELAYED_EXECUTION setting as a summary taken from a string array, and on click opens a
 * single-choice dialog over the same entries. The entries and values arrays are parallel: a
 * position in one names the label, and the same position in the other names the stored number. A
 * pick stores the number, and dismissing the dialog refreshes the summary from the stored value.
 * Visibility follows POWER_SAVING, read once in the constructor.
 */
package com.ro.settings.preference.powersaving;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;

import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.preference.base.BasePreference;

import java.util.Arrays;

public class DelayedExecutionPreference extends BasePreference {

    public static String KEY = "delayed_execution_key";

    public DelayedExecutionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKey(KEY);
        initSummary();
    }

    /**
     * Maps the dialog position to its number, so position 2 stores values[2]. It then dismisses
     * the dialog, which triggers the summary refresh.
     */
    private static void saveChoice(int[] values, DialogInterface dialog, int which) {
        SettingKeys.DELAYED_EXECUTION.set(values[which]);
        dialog.dismiss();
    }

    /**
     * Rereads the stored value rather than using the tapped position, so the summary matches what
     * was actually saved.
     */
    private void showStoredChoice(String[] items, int[] values, DialogInterface dialog) {
        int choice = Arrays.binarySearch(values, SettingKeys.DELAYED_EXECUTION.get());
        setSummary(items[choice]);
    }

    private void initSummary() {
        setTitle(R.string.delayed_execution_name);
        Resources resources = getContext().getResources();
        String[] items = resources.getStringArray(R.array.delayed_execution_delegate_entries);
        int[] values = resources.getIntArray(R.array.delayed_execution_delegate_values);
        // binarySearch needs the values array sorted ascending and holding the stored value.
        // Otherwise it returns a negative index and items[index] throws.
        int index = Arrays.binarySearch(values, SettingKeys.DELAYED_EXECUTION.get());
        setSummary(items[index]);
        setVisible(SettingKeys.POWER_SAVING.get());
    }

    @Override
    protected void onClick() {
        super.onClick();
        Context context = getContext();
        String[] items = context.getResources().getStringArray(R.array.delayed_execution_delegate_entries);
        int[] values = context.getResources().getIntArray(R.array.delayed_execution_delegate_values);
        int choice = Arrays.binarySearch(values, SettingKeys.DELAYED_EXECUTION.get());
        AlertDialog dialog = new AlertDialog.Builder(context)
            .setSingleChoiceItems(R.array.delayed_execution_delegate_entries, choice,
                    (dialogInterface, which) -> saveChoice(values, dialogInterface, which))
            .create();
        dialog.show();
        // The listener is attached after show and still fires on the later dismiss, whether the
        // dialog closes from a pick or from backing out.
        dialog.setOnDismissListener(dialogInterface -> showStoredChoice(items, values, dialogInterface));
    }
}
