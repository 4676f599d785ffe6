/*
 * A switch preference bound to SettingKeys.autoDisconnectController. The constructor copies the
 * stored value into the switch, and persistBoolean writes each toggle back to that setting instead
 * of to the preference's own storage.
 */
package com.ro.settings.preference.input;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

import config.SettingKeys;

import com.ro.settings.R;

public class AutoDisconnectControllerPreference extends SwitchPreference {

    public AutoDisconnectControllerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(R.string.auto_disconnect_gamepad_key);
        initSummary();
        bindAutoDisconnect();
    }

    private void bindAutoDisconnect() {
        setChecked(SettingKeys.autoDisconnectController.get());
    }



    private void initSummary() {
        setSummary(R.string.auto_disconnect_gamepad_summary);
    }



    /**
     * Returns true so the toggle is accepted. super is not called, so nothing is written to the
     * default preference store.
     */
    @Override
    protected boolean persistBoolean(boolean isSwitchChecked) {
        SettingKeys.autoDisconnectController.set(isSwitchChecked);
        return true;
    }
}
