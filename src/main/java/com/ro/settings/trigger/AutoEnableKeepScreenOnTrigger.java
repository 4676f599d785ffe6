/*
 * Broadcast trigger for HDMI and DisplayPort status broadcasts. On each one it turns keep screen
 * on on, but only if either output is connected and keeping the screen on during video output is
 * enabled. Connection state comes from the VideoOutputPortStatusMonitor singleton, not from the
 * intent extras.
 */
package com.ro.settings.trigger;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ro.settings.trigger.library.BroadcastTrigger;
import com.ro.settings.utils.VideoOutputPortStatusMonitor;

import config.SettingKeys;

/**
 * Turns keep screen on on when a video output is connected
 * and the automatic keep screen on setting is enabled.
 */
public class AutoEnableKeepScreenOnTrigger extends BroadcastTrigger {


    /**
     * Nothing is evaluated at construction; the first check waits for a status broadcast.
     */
    public AutoEnableKeepScreenOnTrigger(Context context) {
        super(context);
    }

    private void enableIfDisplayConnected() {
        if (VideoOutputPortStatusMonitor.getInstance().isDisplayPortConnected() ||
                VideoOutputPortStatusMonitor.getInstance().isHdmiConnected()) {
            if (SettingKeys.keepScreenOnWhenVideoOutput.get()) {
                SettingKeys.keepScreenOn.set(true);
            }
        }
    }

    @Override
    public IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ro.action.HDMI_STATUS_CHANGED");
        intentFilter.addAction("com.ro.action.DISPLAY_PORT_STATUS_CHANGED");
        return intentFilter;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        enableIfDisplayConnected();
    }
}
