/*
 * Drives the USB charge path from the chargeSeparation setting, its level threshold and battery,
 * screen and power broadcasts. start starts the settings observer and then registers an inner
 * receiver, and stop undoes both. Settings changes and broadcasts both end in setUsbCharge, which
 * writes usb_charge_now through ServiceBridge. tryAutoCharge can take over from the plain setting
 * when an auto-separation system property is set. batteryLevel is shared by the receiver and the
 * threshold handler, while screenOff and lastBatteryLevel are kept only by the receiver.
 */
package com.ro.settings.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import config.KeyMapping;
import config.SettingKeys;
import settings.SettingObserver;
import app.tweaks.ServiceBridge;

public class ChargeSeparationTrigger extends SettingObserver {
   /**
    * Latest battery percentage. Both the receiver and a threshold change write it, and
    * tryAutoCharge reads it.
    */
   private int batteryLevel;
   private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         // Only BATTERY_STATUS_CHARGING counts as charging here. plugged is 0 when no charger is
         // attached.
         boolean charging = intent.getIntExtra("status", -1) == BatteryManager.BATTERY_STATUS_CHARGING;

         // Converts the level to a percentage in float, so level 45 with scale 50 gives 90. This
         // runs for every action, and for broadcasts without these extras the defaults give 0.
         ChargeSeparationTrigger.this.batteryLevel = (int)(intent.getIntExtra("level", 0) * 100.0F / intent.getIntExtra("scale", 100));
         int plugged = intent.getIntExtra("plugged", 0);
         if (intent.getAction() == null) {
            return;
         }

         String action = intent.getAction();
         // Maps each action string to an index used by the second switch. Unknown actions keep -1
         // and fall through to nothing.
         byte actionIndex = -1;
         switch(action) {
         case "android.intent.action.SCREEN_OFF":
            actionIndex = 0;
            break;
         case "android.intent.action.ACTION_POWER_DISCONNECTED":
            actionIndex = 1;
            break;
         case "android.intent.action.BATTERY_CHANGED":
            actionIndex = 2;
            break;
         case "android.intent.action.SCREEN_ON":
            actionIndex = 3;
            break;
         case "android.intent.action.ACTION_POWER_CONNECTED":
            actionIndex = 4;
            break;
         case "android.intent.action.ACTION_SHUTDOWN":
            actionIndex = 5;
            break;
         case "android.intent.action.REBOOT":
            actionIndex = 6;
            break;
         default:
            break;
         }

         switch(actionIndex) {
         // Screen off sets the flag that pauses level handling. When separation is on, it also
         // calls setUsbCharge(false).
         case 0:
            ChargeSeparationTrigger.this.screenOff = true;
            if (SettingKeys.chargeSeparation.get()) {
               ChargeSeparationTrigger.this.setUsbCharge(false);
            }
            break;
         case 1:
            ChargeSeparationTrigger.this.setUsbCharge(false);
            break;
         case 2:
         case 4:
            // Battery and power-connected events act only while the screen is on and the
            // percentage differs from the last one handled. lastBatteryLevel starts at 0, so the
            // first nonzero reading is handled. The plain setting is applied only when
            // tryAutoCharge did not act.
            if (!ChargeSeparationTrigger.this.screenOff && ChargeSeparationTrigger.this.lastBatteryLevel != ChargeSeparationTrigger.this.batteryLevel) {
               if (!ChargeSeparationTrigger.this.tryAutoCharge(charging, plugged)) {
                  ChargeSeparationTrigger.this.setUsbCharge(SettingKeys.chargeSeparation.get());
               }

               ChargeSeparationTrigger.this.lastBatteryLevel = ChargeSeparationTrigger.this.batteryLevel;
            }
            break;
         case 3:
            // Screen on clears the flag and reapplies the setting directly, without checking the
            // auto threshold.
            ChargeSeparationTrigger.this.screenOff = false;
            ChargeSeparationTrigger.this.setUsbCharge(SettingKeys.chargeSeparation.get());
            break;
         case 5:
         case 6:
            // Shutdown and reboot switch the setting off, and that setting is one of the keys this
            // object observes. Cases 5 and 6 then fall into the empty default.
            SettingKeys.chargeSeparation.set(false);
         default:
         }

      }
   };
   private final Context context;
   /**
    * Percentage at the last handled battery or power-connected event. Repeated broadcasts at the
    * same level are skipped by comparing against it.
    */
   private int lastBatteryLevel;
   /**
    * True from SCREEN_OFF until the next SCREEN_ON broadcast.
    */
   private boolean screenOff;

   public ChargeSeparationTrigger(Context context) {
      super(context, SettingKeys.chargeSeparation.getKey(), SettingKeys.chargeSeparationLevel.getKey());
      this.context = context;
   }

   private int getBatteryLevel(Context context) {
      // A null receiver returns the sticky BATTERY_CHANGED intent without registering anything.
      // Integer division is used here, e.g. 45*100/50 = 90.
      Intent batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
      return batteryIntent.getIntExtra("level", 0) * 100 / batteryIntent.getIntExtra("scale", 100);
   }

   private Intent queryBatteryIntent(Context context) {
      return context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
   }

   private void registerBatteryReceiver() {
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.BATTERY_CHANGED");
      filter.addAction("android.intent.action.SCREEN_ON");
      filter.addAction("android.intent.action.SCREEN_OFF");
      filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
      filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
      filter.addAction("android.intent.action.ACTION_SHUTDOWN");
      filter.addAction("android.intent.action.REBOOT");
      // Registers the receiver as exported.
      this.context.registerReceiver(this.batteryReceiver, filter, Context.RECEIVER_EXPORTED);
   }

   /**
    * The written value is inverted: enabled writes 0 and disabled writes 1 to usb_charge_now.
    */
   private void setUsbCharge(boolean enabled) {
      String value;
      if (enabled) {
         value = "0";
      } else {
         value = "1";
      }

      ServiceBridge.callServiceSimple("echo " + value + " > /sys/class/qcom-battery/usb_charge_now");
   }

   private boolean tryAutoCharge(boolean charging, int plugged) {
      // Acts only when the persist.is.auto.charging.separate property is true. Otherwise it
      // returns false and the caller applies the plain setting.
      if (SystemProperties.getBoolean("persist.is.auto.charging.separate", false)) {
         int threshold = SettingKeys.chargeSeparationLevel.get();
         // Needs charging or any plug type, plus a level at or above the threshold. For example,
         // with threshold 80, level 85 while plugged calls setUsbCharge(true) and returns true,
         // while level 75 returns false.
         if ((charging || plugged != 0) && this.batteryLevel >= threshold) {
            this.setUsbCharge(true);
            return true;
         }
      }

      return false;
   }

   @Override
   public void onSettingUriChanged(Uri uri) {
      Log.d("ChargeSeparationTrigger", "onChange: ---- uri = " + uri);
      KeyMapping.BooleanSetting separationSetting = SettingKeys.chargeSeparation;
      Uri settingUri = Settings.System.getUriFor(separationSetting.getKey());
      // A change to the switch writes its value directly. A threshold change instead rereads the
      // battery state and runs the auto check again.
      if (settingUri.equals(uri)) {
         this.setUsbCharge(separationSetting.get());
      } else {
         settingUri = Settings.System.getUriFor(SettingKeys.chargeSeparationLevel.getKey());
         if (settingUri.equals(uri)) {
            Intent batteryIntent = this.queryBatteryIntent(this.context);
            this.batteryLevel = this.getBatteryLevel(this.context);
            int status = batteryIntent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
            // BATTERY_STATUS_FULL also counts as charging here, unlike the receiver, which accepts
            // only BATTERY_STATUS_CHARGING.
            boolean charging = status == BatteryManager.BATTERY_STATUS_FULL || status == BatteryManager.BATTERY_STATUS_CHARGING;

            // The result is ignored here, so when the auto check does not act, nothing is written.
            this.tryAutoCharge(charging, batteryIntent.getIntExtra("plugged", 0));
         }
      }

   }

   @Override
   public void start() {
      super.start();
      this.registerBatteryReceiver();
   }

   @Override
   public void stop() {
      super.stop();
      // Must follow start, because unregisterReceiver throws IllegalArgumentException for a
      // receiver that is not registered.
      this.context.unregisterReceiver(this.batteryReceiver);
   }
}
