/*
 * Switch shown only when DeviceModels.isAynThor() is true; its state lives in a persistent boolean
 * system property instead of shared preferences.
 */
package com.elrotec.settings.preference.input;

import android.content.Context;
import android.os.SystemProperties;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

import app.tweaks.DeviceModels;

public class LidCloseToForbidPowerSwitch extends SwitchPreference {

    public LidCloseToForbidPowerSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVisible(DeviceModels.isAynThor());
        setTitle(2131755205);
        setChecked(SystemProperties.getBoolean("persist.lid.close.to.forbid.power", false));
    }

    @Override
    protected boolean persistBoolean(boolean newValue) {
        SystemProperties.set("persist.lid.close.to.forbid.power",
                String.valueOf(newValue));

        // Reports success without also writing shared preferences; the value is stored as "true"
        // or "false".
        return true;
    }
}
