/*
 * A preference whose role is chosen by its title. The M1 or M2 config title edits m1Key or m2Key,
 * the custom exit-button title edits backKey, and any other title hides the row. The chosen
 * setting gets an ordered map from names to key codes, and its keys become the options of a
 * single-choice dialog. The current code's name is preselected, and a choice stores its code and
 * calls KeyMapRefresher.refresh. M1 and M2 are shown only on certain device variants.
 */
package com.ro.settings.preference.input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import config.SettingKeys;
import config.KeyMapping;

import com.ro.settings.R;
import com.ro.settings.preference.base.BasePreference;

import java.util.LinkedHashMap;
import java.util.Map;

import app.tweaks.DeviceModels;
import keymap.KeyMapRefresher;

public class M1M2DefinePreference extends BasePreference {
    private Map<String, Integer> keyCodeMap;
    private KeyMapping.IntSetting setting;
    private int selectedIndex;

    public M1M2DefinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean isVisible = true;
        // getTitle returns the title already applied from the XML attributes by the super
        // constructor.
        if (TextUtils.equals(getTitle(), context.getString(R.string.title_dialog_config_m1))
                || TextUtils.equals(getTitle(), context.getString(R.string.title_dialog_config_m2))) {
            // The row is hidden unless the device is variant M or S, or variant G without also
            // being E, Z or B. E.g. a G device that is also Z is hidden.
            if (!DeviceModels.isVariantM() && !DeviceModels.isVariantS()
                    && (!DeviceModels.isVariantG() || DeviceModels.isVariantE()
                    || DeviceModels.isVariantZ() || DeviceModels.isVariantB())) {
                isVisible = false;
            }

            // On a hidden M1/M2 row, setting and keyCodeMap are never assigned.
            if (isVisible) {
                setting = TextUtils.equals(getTitle(), context.getString(R.string.title_dialog_config_m1))
                        ? SettingKeys.m1Key
                        :SettingKeys.m2Key;
                populateOptions(false);
            }
        } else if (TextUtils.equals(getTitle(), context.getString(R.string.title_dialog_custom_mapping_button_exit))) {
            setting = SettingKeys.backKey;
            // Passing true leaves BACK out of the options for the exit button.
            populateOptions(true);
        } else {
            isVisible = false;
        }
        setVisible(isVisible);
    }

    /**
     * Walks every map entry, and for each entry whose code equals keyCode, matchEntry stores that
     * name's position in options. The last match wins. With no match, the value left from the
     * previous call is returned, and that value starts at 0. If the default code equals a named
     * code, both entries match and the later one in the map is preselected.
     */
    private int findSelectedIndex(int keyCode, String[] options) {
        keyCodeMap.entrySet().stream().forEach(entry -> matchEntry(keyCode, options, entry));
        return selectedIndex;
    }

    private void populateOptions(boolean excludeBack) {
        // LinkedHashMap keeps insertion order. That order becomes the dialog's option order and
        // the positions matchEntry finds.
        keyCodeMap = new LinkedHashMap<>();
        // Default maps to the setting's own default value, so it can share a code with a later
        // entry.
        keyCodeMap.put("Default", setting.getDefaultValue());
        keyCodeMap.put("Mode", KeyEvent.KEYCODE_BUTTON_MODE);
        keyCodeMap.put("APP_SWITCH", KeyEvent.KEYCODE_APP_SWITCH);
        keyCodeMap.put("HOME", KeyEvent.KEYCODE_HOME);
        keyCodeMap.put("SELECT", KeyEvent.KEYCODE_BUTTON_SELECT);
        keyCodeMap.put("START", KeyEvent.KEYCODE_BUTTON_START);

        if (!excludeBack) {
            keyCodeMap.put("BACK", KeyEvent.KEYCODE_BACK);
        }

        keyCodeMap.put("A", KeyEvent.KEYCODE_BUTTON_A);
        keyCodeMap.put("B", KeyEvent.KEYCODE_BUTTON_B);
        keyCodeMap.put("X", KeyEvent.KEYCODE_BUTTON_X);
        keyCodeMap.put("Y", KeyEvent.KEYCODE_BUTTON_Y);
        keyCodeMap.put("L1", KeyEvent.KEYCODE_BUTTON_L1);
        keyCodeMap.put("L2", KeyEvent.KEYCODE_BUTTON_L2);
        keyCodeMap.put("L3", KeyEvent.KEYCODE_BUTTON_THUMBL);
        keyCodeMap.put("R1", KeyEvent.KEYCODE_BUTTON_R1);
        keyCodeMap.put("R2", KeyEvent.KEYCODE_BUTTON_R2);
        keyCodeMap.put("R3", KeyEvent.KEYCODE_BUTTON_THUMBR);
        keyCodeMap.put("DOWN", KeyEvent.KEYCODE_DPAD_DOWN);
        keyCodeMap.put("UP", KeyEvent.KEYCODE_DPAD_UP);
        keyCodeMap.put("LEFT", KeyEvent.KEYCODE_DPAD_LEFT);
        keyCodeMap.put("RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT);
        keyCodeMap.put("None", KeyEvent.KEYCODE_UNKNOWN);
    }

    /**
     * Unboxes the entry's code to compare it with keyCode. On a match, it scans options for the
     * entry's name, which is always present because options are built from this map's keys.
     */
    private void matchEntry(int keyCode, String[] options, Map.Entry<String, Integer> entry) {
        if (entry.getValue() != keyCode) {
            return;
        }
        for(int i = 0; i < options.length; ++i) {
            if (TextUtils.equals(options[i], entry.getKey())) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * which is the tapped position in options, so options[which] maps back to a code; e.g. tapping
     * position 1 stores KEYCODE_BUTTON_MODE. Tapping a choice does not close the single-choice
     * dialog; Cancel does.
     */
    private void onOptionSelected(String[] options, DialogInterface dialog, int which) {
        setting.set(keyCodeMap.get(options[which]));
        KeyMapRefresher.refresh();
    }

    @Override
    protected void onClick() {
        super.onClick();
        // Options are rebuilt from the map on every click, so their positions follow keyCodeMap's
        // order.
        String[] options = keyCodeMap.keySet().toArray(new String[0]);
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(options, findSelectedIndex(setting.get(), options), (dialog, which) -> {
                    this.onOptionSelected(options, dialog, which);
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }
}
