/*
 * Themed switch for the keepScreenOnWhenVideoOutput setting; the constructor and refreshState read
 * it, and a toggle writes it. Turning it on for certain device models also sets activePortScreenOn
 * when the selected port is connected.
 */
package com.ro.settings.preference.connecttv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.ro.settings.R;
import com.ro.settings.preference.base.BaseSwitchPreference;
import com.ro.settings.utils.VideoOutputPortStatusMonitor;

import config.SettingKeys;
import port.PortInitializer;
import app.tweaks.DeviceModels;

public class KeepScreenOnWhenVideoOutputPreference extends BaseSwitchPreference {

    public KeepScreenOnWhenVideoOutputPreference(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshState();
    }

    public void refreshState() {
        setTitle(R.string.keep_screen_on_when_video_output_title);
        setChecked(SettingKeys.keepScreenOnWhenVideoOutput.get());
    }

    @Override
    protected boolean persistBoolean(boolean newValue) {
        SettingKeys.keepScreenOnWhenVideoOutput.set(newValue);

        // Also turn on the active port setting when the connected port is the current one
        if ((DeviceModels.isQ9Device() || DeviceModels.isVariantX()
                || DeviceModels.isVariantQ()) && newValue) {
            int currentPort = PortInitializer.getCurrentPort();

            // Port 1 pairs with DisplayPort and port 0 with HDMI. For example, DisplayPort
            // connected with current port 0 leaves activePortScreenOn untouched, and turning the
            // switch off never clears it.
            if ((VideoOutputPortStatusMonitor.getInstance().isDisplayPortConnected()
                    && currentPort == 1)
                    || (VideoOutputPortStatusMonitor.getInstance().isHdmiConnected()
                    && currentPort == 0)) {
                SettingKeys.activePortScreenOn.set(true);
            }
        }

        // Nothing is written to shared preferences; the settings are the only store.
        return true;
    }
}
