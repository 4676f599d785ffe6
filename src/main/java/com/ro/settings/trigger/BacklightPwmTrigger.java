package com.ro.settings.trigger;

import android.content.Context;

import config.SettingKeys;
import settings.SettingObserver;
import app.tweaks.ServiceBridge;

/**
 * Writes the backlight PWM setting to the display driver node each time it changes.
 */
public class BacklightPwmTrigger extends SettingObserver {
   public BacklightPwmTrigger(Context context) {
      super(context, SettingKeys.backlightPwm.getKey());
   }

   @Override
   public void onSettingChanged() {
      StringBuilder command = new StringBuilder();
      // The value is quoted so the shell passes it as one word even if it contains spaces.
      command.append("echo \"");
      command.append(SettingKeys.backlightPwm.get());
      command.append("\" > /sys/devices/platform/sprd_backlight/backlight/sprd_backlight/pwms");
      ServiceBridge.callServiceSimple(command.toString());
   }
}
