/*
 * Applies turnOffScreenWhenOutputVideo to the built-in panel's backlight and picks the mechanism
 * by device model. Q9, X, and Q models other than U go through VideoOutputPortStatusMonitor and
 * use its output-connected state. P models and all other models write 0 (off) or 1 (on) to a sysfs
 * backlight node through a ServiceBridge shell command. usesBootTrigger returns true.
 */
package com.ro.settings.trigger;

import android.content.Context;
import android.provider.Settings;

import app.tweaks.ServiceBridge;
import app.tweaks.DeviceModels;
import config.SettingKeys;
import com.ro.settings.utils.VideoOutputPortStatusMonitor;
import settings.SettingObserver;

public class HdmiBacklightTrigger extends SettingObserver {

    private Context context;

    public HdmiBacklightTrigger(Context context) {
        super(context, SettingKeys.turnOffScreenWhenOutputVideo.getKey());
        this.context = context;
    }

    @Override
    public void onSettingChanged() {
        if (DeviceModels.isQ9Device() || DeviceModels.isVariantX() || (DeviceModels.isVariantQ() && !DeviceModels.isVariantU())) {
            boolean outputConnected = VideoOutputPortStatusMonitor.getInstance().getSentState();
            boolean turnOffScreen = SettingKeys.turnOffScreenWhenOutputVideo.get();
            // The backlight goes off only when the setting is on and an output is connected. Every
            // other case ends with the backlight turned on.
            if (turnOffScreen) {
                if (outputConnected) {
                    VideoOutputPortStatusMonitor.turnOffBacklight(context);
                } else {
                    // When the monitor's backlightOn flag is false, an off call is made before the
                    // on calls.
                    if (!VideoOutputPortStatusMonitor.backlightOn) {
                        VideoOutputPortStatusMonitor.turnOffBacklight(context);
                    }
                    VideoOutputPortStatusMonitor.turnOnBacklight(context);
                    VideoOutputPortStatusMonitor.turnOnBacklight(context);
                }
            } else {
                // With the setting off, the off call is made only when an output is connected and
                // the monitor reports the backlight off.
                if (outputConnected && !VideoOutputPortStatusMonitor.backlightOn) {
                    VideoOutputPortStatusMonitor.turnOffBacklight(context);
                }
                VideoOutputPortStatusMonitor.turnOnBacklight(context);
                VideoOutputPortStatusMonitor.turnOnBacklight(context);
            }
            if (DeviceModels.isVariantW()) {
                // W models also mirror the setting into the system setting
                // extern_display_close_screen as 1 or 0.
                Settings.System.putInt(context.getContentResolver(), "extern_display_close_screen", SettingKeys.turnOffScreenWhenOutputVideo.get() ? 1 : 0);
            }
        } else if (DeviceModels.isVariantP()) {
            // The value written is 0 when the setting asks for the screen off and 1 otherwise;
            // only the sysfs path differs from the final branch.
            ServiceBridge.callServiceSimple("echo \"" + (SettingKeys.turnOffScreenWhenOutputVideo.get() ? 0 : 1) + "\" >/sys/class/hdmi/backlight/lcdbl");
        } else {
            ServiceBridge.callServiceSimple("echo \"" + (SettingKeys.turnOffScreenWhenOutputVideo.get() ? 0 : 1) + "\" >/sys/hdmi/lcdbl");
        }
    }

    @Override
    protected boolean usesBootTrigger() {
        return true;
    }

}
