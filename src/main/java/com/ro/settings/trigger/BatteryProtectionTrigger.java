/*
 * Observes two battery settings and works out which one changed by comparing the change URI. The
 * capacity-limit switch writes 1 or 0 to limit_capacity_charge. The protection mode decides which
 * of two battery switches is turned on.
 */
package com.ro.settings.trigger;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import config.KeyMapping;
import config.SettingKeys;
import settings.SettingObserver;
import app.tweaks.ServiceBridge;

public class BatteryProtectionTrigger extends SettingObserver {
   public BatteryProtectionTrigger(Context context) {
      super(context, SettingKeys.limitCapacityCharge.getKey(), SettingKeys.batteryProtectMode.getKey());
   }

   @Override
   public void onSettingUriChanged(Uri uri) {
      KeyMapping.BooleanSetting limitSetting = SettingKeys.limitCapacityCharge;
      // The URI comparison tells the two keys apart. A URI that matches neither key passes both
      // checks and writes nothing.
      if (uri.equals(Settings.System.getUriFor(limitSetting.getKey()))) {
         ServiceBridge.callServiceSimple("echo " + (limitSetting.get() ? "1" : "0") + " > /sys/class/qcom-battery/limit_capacity_charge");
      } else {
         KeyMapping.IntSetting modeSetting = SettingKeys.batteryProtectMode;
         if (uri.equals(Settings.System.getUriFor(modeSetting.getKey()))) {
            // Mode 0 turns on soh_protect and mode 1 turns on force_5v. In each case the other
            // switch is written 0 before the chosen one is written 1. Any other mode value leaves
            // both switches as they are.
            if (modeSetting.get() == 0) {
               ServiceBridge.callServiceSimple("echo 0 > /sys/class/qcom-battery/force_5v");
               ServiceBridge.callServiceSimple("echo 1 > /sys/class/qcom-battery/soh_protect");
            } else if (modeSetting.get() == 1) {
               ServiceBridge.callServiceSimple("echo 0 > /sys/class/qcom-battery/soh_protect");
               ServiceBridge.callServiceSimple("echo 1 > /sys/class/qcom-battery/force_5v");
            }
         }
      }

   }
}
