/*
 * Watches the backlightPwm setting and, on each change, writes its current value in double quotes
 * to the backlight driver's pwms node through ServiceBridge.
 */
package com.ro.settings.trigger;

import android.content.Context;

import config.SettingKeys;
import settings.SettingObserver;
import app.tweaks.ServiceBridge;

public class BacklightPwmTrigger extends SettingObserver {
   public BacklightPwmTrigger(Context context) {
      super(context, SettingKeys.backlightPwm.getKey());
   }

   @Override
   public void onSettingChanged() {
      ServiceBridge.callServiceSimple("echo \"" + SettingKeys.backlightPwm.get() + "\" > /sys/devices/platform/sprd_backlight/backlight/sprd_backlight/pwms");
   }
}
