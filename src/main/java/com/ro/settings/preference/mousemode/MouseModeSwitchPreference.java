/*
 * A switch that shows and stores the mouse mode flag. When it is toggled, it looks up four related
 * preferences by key, shows or hides them, and swaps its own title. Turning it on while no
 * shortcut keys are stored hands control to the shortcut key preference instead of writing the
 * flag. The constructor also registers this instance with the GamepadConfigStore singleton.
 */
package com.ro.settings.preference.mousemode;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.ro.settings.preference.base.BaseSwitchPreference;

import gamepad.GamepadConfigStore;
import config.SettingKeys;
import display.DisplayUtils;

public class MouseModeSwitchPreference extends BaseSwitchPreference {
    public MouseModeSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKey("mouse_mode_switch");
        // The starting state comes from the stored flag, not from the preference's own saved
        // value.
        setChecked(SettingKeys.MOUSE_MODE_ENABLED.get());

        if (isChecked()) {
            setTitle(2131755518);
        } else {
            setTitle(2131755519);
        }

        GamepadConfigStore.getInstance().setMouseModeSwitch(this);
    }

    /**
     * This override runs whenever the checked state changes, including through setChecked from
     * other code. Every path through it returns true.
     */
    @Override
    protected boolean persistBoolean(boolean newValue) {
        Preference cursor = findPreferenceInHierarchy("move_cursor_setting");
        Preference keyMapping = findPreferenceInHierarchy("key_map_setting");
        Preference mouseModeHelp = findPreferenceInHierarchy("mouse_mode_help");
        Preference shortCutKey = findPreferenceInHierarchy("mouse_mode_shortcut_key");

        // Visibility and title change only when all four preferences are found. If any one is
        // missing, the setting logic below still runs.
        if (cursor != null && keyMapping != null && mouseModeHelp != null && shortCutKey != null) {
            cursor.setVisible(newValue);
            // This compact mode rule must match the one in the key mapping and help constructors,
            // or toggling would show screens that start hidden.
            if (DisplayUtils.isCompactMode()) {
                keyMapping.setVisible(false);
                mouseModeHelp.setVisible(false);
            } else {
                keyMapping.setVisible(newValue);
                mouseModeHelp.setVisible(newValue);
            }
            shortCutKey.setVisible(newValue);

            if (newValue) {
                setTitle(2131755518);
            } else {
                setTitle(2131755519);
            }
        }

        // Turning the switch on with no shortcut keys assigned hands over to the
        // shortcut key preference, which asks for the keys first.
        String firstKeyId = SettingKeys.SHORTCUT_FIRST_KEY.get();
        String secondKeyId = SettingKeys.SHORTCUT_SECOND_KEY.get();
        // Example: the switch is turned on and both stored keys are "". The shortcut preference's
        // listener opens its dialog, and MOUSE_MODE_ENABLED is not written here; the shortcut
        // preference's dismiss handler sets it once keys are saved.
        if (newValue && firstKeyId.equals("") && secondKeyId.equals("") && shortCutKey != null) {
            shortCutKey.callChangeListener(true);
            return true;
        }

        // While the flag is locked, a request to turn mouse mode off returns without writing the
        // flag.
        if (SettingKeys.MOUSE_MODE_ENABLED.isLocked() && !newValue){
            return true;
        }

        // The flag is written only when the requested value differs from the stored one.
        if (newValue != SettingKeys.MOUSE_MODE_ENABLED.get()) {
            SettingKeys.MOUSE_MODE_ENABLED.set(newValue);
        }

        return true;
    }
}
