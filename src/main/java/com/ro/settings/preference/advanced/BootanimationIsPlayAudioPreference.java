/*
 * A switch, visible only on variants O, X and Q, that mirrors the persist.sys.bootanimation.audio
 * system property. The value 1 shows as checked; any other value, or an unset property, shows as
 * unchecked. Toggling writes 1 or 0 back.
 */
package com.ro.settings.preference.advanced;

import android.content.Context;
import android.os.SystemProperties;
import android.util.AttributeSet;

import app.tweaks.DeviceModels;

import com.ro.settings.R;
import com.ro.settings.preference.base.BaseSwitchPreference;

public class BootanimationIsPlayAudioPreference extends BaseSwitchPreference {
    public BootanimationIsPlayAudioPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setVisible(DeviceModels.isVariantO() || DeviceModels.isVariantX() || DeviceModels.isVariantQ()
        );
        refreshState();
    }

    public void refreshState() {
        setTitle(R.string.setting_bootanimation_is_play_audio);
        setChecked(SystemProperties.getInt("persist.sys.bootanimation.audio", 0) == 1);
    }

    @Override protected boolean persistBoolean(boolean isChecked) {
        // Writing the property replaces the usual SharedPreferences storage for this switch.
        SystemProperties.set("persist.sys.bootanimation.audio", isChecked ? "1" : "0");
        // Returning true tells the Preference that the value was stored.
        return true;
    }
}
