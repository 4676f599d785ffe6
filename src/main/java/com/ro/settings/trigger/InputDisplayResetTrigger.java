/*
 * When INPUT_DISPLAY_RESET changes, shell commands run through ServiceBridge on a new background
 * thread. Modes 0, 1 and 2 set the matching persist property. Modes 1 and 2 also tap on display 0
 * or on the display from PanelInfo.detect. Every run ends with key event 60, even for values
 * outside 0 to 2, which skip the switch.
 */
package com.ro.settings.trigger;

import android.content.Context;

import app.tweaks.ServiceBridge;
import config.SettingKeys;
import panel.PanelInfo;
import settings.SettingObserver;

public class InputDisplayResetTrigger extends SettingObserver {

    private final Context context;

    public InputDisplayResetTrigger(Context context) {
        super(context, SettingKeys.INPUT_DISPLAY_RESET.getKey());
        this.context = context;
    }

    private void runInputDisplayCommands() {
        int mode = SettingKeys.INPUT_DISPLAY_RESET.get();
        switch (mode) {
            case 0: {
                ServiceBridge.callServiceSimple("setprop persist.sys.input.dispaly 0");
                break;
            }
            case 1: {
                ServiceBridge.callServiceSimple("setprop persist.sys.input.dispaly 1");
                // Off-screen tap on the selected display
                ServiceBridge.callServiceSimple("input -d 0 tap -10 -10");
                break;
            }
            case 2: {
                ServiceBridge.callServiceSimple("setprop persist.sys.input.dispaly 2");
                // The first element of PanelInfo.detect is used as the display id for the tap.
                ServiceBridge.callServiceSimple("input -d " + PanelInfo.detect(context).first + " tap -10 -10");
                break;
            }
        }

        // Key event 60 (right shift)
        ServiceBridge.callServiceSimple("input keyevent 60");
    }

    @Override
    public void onSettingChanged() {
        // A new thread is started for each change, so the caller is not blocked. Two quick changes
        // can run their commands at the same time.
        new Thread(this::runInputDisplayCommands).start();
    }

}
