/*
 * Broadcast trigger that clears keep screen on whenever neither DisplayPort nor HDMI is reported
 * connected. The check runs once at construction and again on every screen on, screen off, boot
 * completed, HDMI status or DisplayPort status broadcast. Connection state is read from the
 * VideoOutputPortStatusMonitor singleton, not from the intent.
 */
package com.ro.settings.trigger;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ro.settings.trigger.library.BroadcastTrigger;
import com.ro.settings.utils.VideoOutputPortStatusMonitor;

import config.KeyMapping.BooleanSetting;
import config.SettingKeys;

/**
 * Turns keep screen on off when no video output is connected.
 */
public class AutoDisableKeepScreenOnTrigger extends BroadcastTrigger {

    public AutoDisableKeepScreenOnTrigger(Context context) {
        super(context);
        disableIfNoDisplay();
    }

    private void disableIfNoDisplay() {
        if (!VideoOutputPortStatusMonitor.getInstance().isDisplayPortConnected() &&
                !VideoOutputPortStatusMonitor.getInstance().isHdmiConnected()) {
            BooleanSetting keepScreenOn = SettingKeys.keepScreenOn;
            // Writes only while the setting is still on, so repeated broadcasts with no display
            // leave it alone.
            if (keepScreenOn.get()) {
                keepScreenOn.set(false);
            }
        }
    }

    @Override
    public IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction("com.ro.action.HDMI_STATUS_CHANGED");
        intentFilter.addAction("com.ro.action.DISPLAY_PORT_STATUS_CHANGED");
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        disableIfNoDisplay();
    }
}
