/*
 * Mirrors the selinuxEnforce setting into the enforce_start node under /sys/fs/selinux, writing 1
 * when it is true and 0 otherwise, and answers true to usesBootTrigger.
 */
package com.ro.settings.trigger;

import android.content.Context;

import config.SettingKeys;
import settings.SettingObserver;
import app.tweaks.ServiceBridge;

public class SelinuxEnforceTrigger extends SettingObserver {
   public SelinuxEnforceTrigger(Context context) {
      super(context, SettingKeys.selinuxEnforce.getKey());
   }

   @Override
   public void onSettingChanged() {
      ServiceBridge.callServiceSimple(String.format("echo %1$s > /sys/fs/selinux/enforce_start", SettingKeys.selinuxEnforce.get() ? 1 : 0));
   }

   @Override
   protected boolean usesBootTrigger() {
      return true;
   }
}
