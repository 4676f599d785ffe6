/*
 * Calls KeyMapRefresher.reset every time the modeReset setting changes; the new value itself is
 * never read.
 */
package com.ro.settings.trigger;

import android.content.Context;

import config.SettingKeys;
import keymap.KeyMapRefresher;
import settings.SettingObserver;

public class ModeResetTrigger extends SettingObserver {
   public ModeResetTrigger(Context context) {
      super(context, SettingKeys.modeReset.getKey());
   }

   @Override
   public void onSettingChanged() {
      KeyMapRefresher.reset();
   }
}
