/*
 * Broadcast trigger for HDMI and DisplayPort status. When a broadcast reports a connection, it
 * saves the current force landscape value and replaces it with the force landscape on video output
 * setting; on disconnect it restores the saved value. Both fields live only in this instance, so
 * the saved value is lost if the trigger is rebuilt.
 */
package com.ro.settings.trigger;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ro.settings.trigger.library.BroadcastTrigger;

import config.KeyMapping.BooleanSetting;
import config.SettingKeys;

public class ForceLandscapeWhenOutputVideoTrigger extends BroadcastTrigger {

    private boolean previousLandscape = false;
    private boolean connected = false;

    public ForceLandscapeWhenOutputVideoTrigger(Context context) {
        super(context);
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
        // A missing extra counts as a disconnect.
        boolean status = intent.getBooleanExtra("is_connected", false);
        if (status) {
            BooleanSetting forceLandscape = SettingKeys.forceLandscape;
            // A second connect broadcast with no disconnect between keeps the value saved first.
            if (!connected) {
                previousLandscape = forceLandscape.get();
            }
            connected = true;
            forceLandscape.set(SettingKeys.forceLandscapeWhenOutputVideo.get());
        } else {
            connected = false;
            // Example: landscape is off and the output setting is on; a connect turns landscape
            // on, and a disconnect puts it back to off.
            SettingKeys.forceLandscape.set(previousLandscape);
        }

    }
}
