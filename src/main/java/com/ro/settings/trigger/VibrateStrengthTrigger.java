/*
 * Maps the vibrationStrength setting to a number written to a vibrator node. One lazily built
 * instance, using the initial Application as context, picks a node path and a strength-to-value
 * table by device model while it is constructed. Each setting change, or a direct scheduleApply
 * call, hands applyVmax to MainHandler. applyVmax looks up the current strength in the table and
 * writes the result through ServiceBridge. If no model branch matches, vmaxConfig stays null and
 * nothing is written.
 */
package com.ro.settings.trigger;

import android.app.AppGlobals;
import android.content.Context;
import android.util.Singleton;

import config.SettingKeys;
import system.HapticsVariant;
import settings.SettingObserver;
import threading.MainHandler;
import app.tweaks.DeviceModels;
import app.tweaks.ServiceBridge;

import java.util.HashMap;
import java.util.Map;

public class VibrateStrengthTrigger extends SettingObserver {
   /**
    * Singleton creates the instance on the first get, so the model checks in selectVmaxConfig run
    * once per process.
    */
   private static final Singleton<VibrateStrengthTrigger> instance = new Singleton<VibrateStrengthTrigger>() {
      @Override
      protected VibrateStrengthTrigger create() {
         return new VibrateStrengthTrigger();
      }
   };
   /**
    * Stays null when no model branch matched; applyVmax then returns early.
    */
   private VmaxConfig vmaxConfig;

   public static VibrateStrengthTrigger getInstance() {
      return instance.get();
   }

   private void selectVmaxConfig() {
      if (!DeviceModels.isVariantO() && !DeviceModels.isVariantU()) {
         String debugfsPath = "/d/haptics/user_vmax_mv";
         // Variant X, variant Q unless it is also S or W, and one further model check lead to the
         // else branch. Every other model goes through the chain inside.
         if (!DeviceModels.isVariantX() && !DeviceModels.isAynThorLite() && (!DeviceModels.isVariantQ() || DeviceModels.isVariantS() || DeviceModels.isVariantW())) {
            if (DeviceModels.isOdin3()) {
               this.vmaxConfig = new VmaxConfig("/sys/class/qcom-haptics/user_vmax_mv", new HashMap<Float, Integer>() {
                  {
                     this.put(0.2F, 920);
                     this.put(0.6F, 1130);
                     this.put(0.9F, 1270);
                     this.put(1.0F, 1410);
                  }
               });
            } else if (!DeviceModels.isQ9Device() && !DeviceModels.isVariantS()) {
               if (DeviceModels.isVariantR() || DeviceModels.isVariantW()) {
                  this.vmaxConfig = new VmaxConfig("/sys/class/leds/vibrator/vmax_mv", new HashMap<Float, Integer>() {
                     {
                        this.put(0.2F, 1504);
                        this.put(0.6F, 2184);
                        this.put(0.9F, 2864);
                        this.put(1.0F, 3544);
                     }
                  });
               }
            } else {
               this.vmaxConfig = new VmaxConfig("/d/haptics/user_vmax_mv", new HashMap<Float, Integer>() {
                  {
                     boolean thor = DeviceModels.isAynThor();
                     boolean variantS = DeviceModels.isVariantS();
                     // Nested ternaries pick one column per model. For example, strength 0.2 gives
                     // 1100 for the first model check, 700 for variant S and 2000 otherwise.
                     this.put(0.2F, thor ? 1100 : variantS ? 700 : 2000);
                     this.put(0.6F, !thor && !variantS ? 3000 : 1000);
                     this.put(0.9F, thor ? 1500 : variantS ? 1300 : 4000);
                     this.put(1.0F, thor ? 1700 : variantS ? 1600 : 5800);
                  }
               });
            }
         } else {
            String path;
            // When HapticsVariant.isEnabled is true, the qti-haptics node replaces the debugfs
            // path. The table is the same either way.
            if (HapticsVariant.isEnabled()) {
               path = "/sys/class/qti-haptics/qti-haptics/vmax_mv";
            } else {
               path = debugfsPath;
            }

            Map<Float, Integer> table = new HashMap<Float, Integer>() {
               {
                  boolean thorLite = DeviceModels.isAynThorLite();
                  this.put(0.2F, thorLite ? 1100 : 1700);
                  this.put(0.6F, thorLite ? 1300 : 2200);
                  this.put(0.9F, thorLite ? 1500 : 2700);
                  this.put(1.0F, thorLite ? 1700 : 3596);
               }
            };
            this.vmaxConfig = new VmaxConfig(path, table);
         }
      } else {
         this.vmaxConfig = new VmaxConfig("/sys/devices/platform/regulator_vibrator/leds/vibrator/volt", new HashMap<Float, Integer>() {
            {
               this.put(0.2F, 1200);
               this.put(0.6F, 1800);
               this.put(0.9F, 2800);
               this.put(1.0F, 3300);
            }
         });
      }
   }

   private void applyVmax() {
      // No vibrator node is known for this device.
      if (this.vmaxConfig == null) {
         return;
      }

      // The strength is used as an exact Float key, so only values equal to 0.2, 0.6, 0.9 or 1.0
      // find an entry. For example, 0.6 on the regulator path writes 1800.
      float strength = SettingKeys.vibrationStrength.get();
      String command = String.format("echo %s > %s", this.vmaxConfig.table.get(strength), this.vmaxConfig.path);
      ServiceBridge.callServiceSimple(command);
   }

   @Override
   public void onSettingChanged() {
      this.scheduleApply();
   }

   public void scheduleApply() {
      // Hands the write to MainHandler.execute, so setting changes and outside callers go through
      // the same path.
      MainHandler.execute(() -> this.applyVmax());
   }

   private VibrateStrengthTrigger() {
      // The singleton uses this no-argument form, which passes the initial Application as context.
      this(AppGlobals.getInitialApplication());
   }

   private VibrateStrengthTrigger(Context context) {
      super(context, SettingKeys.vibrationStrength.getKey());
      // The config is chosen once per instance, right after the base constructor returns.
      this.selectVmaxConfig();
   }

   /**
    * Pairs one node path with its strength table; neither field is reassigned after construction.
    */
   private static class VmaxConfig {
      private String path;
      private Map<Float, Integer> table;

      public VmaxConfig(String path, Map<Float, Integer> table) {
         this.path = path;
         this.table = table;
      }
   }
}
