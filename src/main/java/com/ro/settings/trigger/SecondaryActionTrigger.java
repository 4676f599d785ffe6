/*
 * Rebuilds the secondary key map whenever the SECONDARY_ACTION setting changes.
 */
package com.ro.settings.trigger;

import android.content.Context;

import config.SettingKeys;
import keymap.KeyMapRefresher;
import settings.SettingObserver;

public class SecondaryActionTrigger extends SettingObserver {

    public SecondaryActionTrigger(Context context) {
        super(context, SettingKeys.SECONDARY_ACTION.getKey());
    }

    @Override
    public void onSettingChanged() {
        KeyMapRefresher.refreshSecondaryKeyMap();
    }
}
