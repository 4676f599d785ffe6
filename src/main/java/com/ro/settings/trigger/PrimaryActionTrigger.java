/*
 * Rebuilds the primary key map whenever the PRIMARY_ACTION setting changes.
 */
package com.ro.settings.trigger;

import android.content.Context;

import config.SettingKeys;
import keymap.KeyMapRefresher;
import settings.SettingObserver;

public class PrimaryActionTrigger extends SettingObserver {
    public PrimaryActionTrigger(Context context) {
        super(context, SettingKeys.PRIMARY_ACTION.getKey());
    }

    @Override
    public void onSettingChanged() {
        KeyMapRefresher.refreshPrimaryKeyMap();
    }
}
