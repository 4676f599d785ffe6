/*
 * Turns HDMI and DisplayPort status broadcasts into user feedback and a lid setting. A test
 * broadcast is only forwarded to VideoOutputPortStatusMonitor. A real one may show a toast and
 * notify StatusNotifier listeners, and then always writes lid_behavior. StatusNotifier is a lazily
 * created singleton that keeps its listeners in a copy-on-write list.
 */
package com.ro.settings.trigger;

import android.app.AppGlobals;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.util.Singleton;

import com.ro.settings.trigger.library.BroadcastTrigger;
import com.ro.settings.utils.VideoOutputPortStatusMonitor;

import app.tweaks.DeviceModels;
import app.tweaks.ToastUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoOutputStatusNoticeTrigger extends BroadcastTrigger {
   /**
    * Both labels are loaded once, when the class initializes, from the initial Application.
    */
   public static final String dpLabel = AppGlobals.getInitialApplication().getString(2131755364);
   public static final String hdmiLabel = AppGlobals.getInitialApplication().getString(2131755386);

   public VideoOutputStatusNoticeTrigger(Context context) {
      super(context);
   }

   @Override
   public IntentFilter createIntentFilter() {
      IntentFilter filter = new IntentFilter();
      // Q9 devices and variants O, X and Q receive one combined action; all other models get
      // separate HDMI and DP actions.
      if (!DeviceModels.isQ9Device() && !DeviceModels.isVariantO() && !DeviceModels.isVariantX() && !DeviceModels.isVariantQ()) {
         filter.addAction("com.ro.action.HDMI_STATUS_CHANGED");
         filter.addAction("com.ro.action.DISPLAY_PORT_STATUS_CHANGED");
      } else {
         filter.addAction("com.ro.action.HDMI_OR_DP_STATUS_CHANGED");
      }

      return filter;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      boolean connected = intent.getBooleanExtra("is_connected", false);
      // is_notice defaults to true, so a broadcast without it still shows the toast and notifies
      // listeners.
      boolean notice = intent.getBooleanExtra("is_notice", true);
      boolean displayPort = intent.getBooleanExtra("is_dp", false);
      // Test broadcasts skip the toast, the listeners and the lid setting.
      if (intent.getBooleanExtra("isTest", false)) {
         if (displayPort) {
            VideoOutputPortStatusMonitor.getInstance().onDpStatusChanged(connected);
         } else {
            VideoOutputPortStatusMonitor.getInstance().onHdmiStatusChanged(connected);
         }
      } else {
         if (notice) {
            String label;
            if (displayPort) {
               label = dpLabel;
            } else {
               label = hdmiLabel;
            }

            ToastUtils.showLongText(context.getString(connected ? 2131755566 : 2131755567, label));
            StatusNotifier.getInstance().notifyStatusChanged(label, connected);
         }

         // Written for every non-test broadcast, even with notice off: connected gives 0 and
         // disconnected gives 1.
         Settings.Global.putInt(context.getContentResolver(), "lid_behavior", connected ? 0 : 1);
      }
   }

   public static class StatusNotifier {
      private static final Singleton<StatusNotifier> instance = new Singleton<StatusNotifier>() {
         @Override
         protected StatusNotifier create() {
            return new StatusNotifier();
         }
      };
      /**
       * Copy-on-write lets notifyStatusChanged loop over a snapshot while listeners add or remove
       * themselves inside a callback.
       */
      private CopyOnWriteArrayList<StatusListener> listeners = new CopyOnWriteArrayList<>();

      public static StatusNotifier getInstance() {
         return instance.get();
      }

      public void addListener(StatusListener listener) {
         // The contains check stops a listener from being added twice, so a single removeListener
         // call drops it.
         if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
         }

      }

      public void notifyStatusChanged(String label, boolean connected) {
         for (StatusListener listener : this.listeners) {
            listener.onStatusChanged(label, connected);
         }

      }

      public void removeListener(StatusListener listener) {
         this.listeners.remove(listener);
      }

      private StatusNotifier() {
      }
   }

   public interface StatusListener {
      void onStatusChanged(String label, boolean connected);
   }
}
