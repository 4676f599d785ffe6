/*
 * Calls KeyMapRefresher.refresh whenever the modeSwitch setting changes; the value is not read, so
 * any change has the same effect.
 */
package com.ro.settings.trigger;

import android.content.Context;

import config.SettingKeys;
import keymap.KeyMapRefresher;
import settings.SettingObserver;

public class ModeSwitchTrigger extends SettingObserver {
   public ModeSwitchTrigger(Context context) {
      super(context, SettingKeys.modeSwitch.getKey());
   }

   @Override
   public void onSettingChanged() {
      KeyMapRefresher.refresh();
   }
}
