/*
 * Reacts to USB_STATE broadcasts. On connect, a repeating temperature check may start on one
 * device variant. If the notice setting is on and ConnectionGate is open, a system-alert dialog
 * also appears, offering no USB function or MTP. On disconnect, the check is cancelled and the
 * dialog dismissed. pollRunnable is the one handle used both to schedule and to cancel the check
 * on the worker handler.
 */
package com.ro.settings.trigger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ro.settings.trigger.library.BroadcastTrigger;

import config.SettingKeys;
import system.ConnectionGate;
import threading.MainHandler;
import app.tweaks.DeviceModels;
import app.tweaks.ToastUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class UsbConnectedTrigger extends BroadcastTrigger {
   /**
    * Set when a dialog is created and cleared only on disconnect, so at most one dialog is created
    * per connection.
    */
   private AlertDialog dialog;
   private Intent intent;
   private Runnable pollRunnable;

   public UsbConnectedTrigger(Context context) {
      super(context);
      // A single Runnable instance, so removeCallbacks in setPolling can find the posted check and
      // cancel it.
      this.pollRunnable = () -> this.checkTemperature();
   }

   private AlertDialog createDialog(Context context) {
      UsbManager usbManager = context.getSystemService(UsbManager.class);
      long functions = usbManager.getCurrentFunctions();
      // The preselected row is 1 only when the current functions are exactly FUNCTION_MTP; any
      // other combination shows row 0.
      AlertDialog usbDialog = new AlertDialog.Builder(context).setTitle(2131755113).setSingleChoiceItems(2130903057, functions == UsbManager.FUNCTION_MTP ? 1 : 0, (dialogInterface, which) -> UsbConnectedTrigger.setUsbFunction(usbManager, dialogInterface, which)).setPositiveButton(android.R.string.cancel, null).create();
      // TYPE_SYSTEM_ALERT lets the dialog appear over other windows, since this trigger has no
      // activity of its own.
      usbDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
      usbDialog.setCanceledOnTouchOutside(true);
      return usbDialog;
   }

   // The sysfs value is read in thousandths and converted to degrees.
   private static double readThermalTemp() {
      try (FileInputStream stream = new FileInputStream("/sys/class/thermal/thermal_zone82/temp");
           InputStreamReader streamReader = new InputStreamReader(stream);
           BufferedReader reader = new BufferedReader(streamReader)) {
         String line = reader.readLine();
         // An empty line, or one that is not all digits, reads as 0.0, and so does an IOException.
         // Either way the result stays under the 60-degree check. A line of 65000 gives 65.0.
         if (TextUtils.isEmpty(line) || !line.matches("\\d+")) {
            return 0.0;
         }

         return Double.parseDouble(line) / 1000.0;
      } catch (IOException e) {
         return 0.0;
      }
   }

   // Passing true cancels the pending temperature check, otherwise the next check is scheduled in two seconds.
   private void setPolling(boolean... stop) {
      // A call with no arguments counts as not stopping, so setPolling() schedules the check.
      if (stop.length > 0 && stop[0]) {
         MainHandler.getWorker().removeCallbacks(this.pollRunnable);
      } else {
         MainHandler.getWorker().postDelayed(this.pollRunnable, 2000L);
      }
   }

   /**
    * Row 0 maps to no extra functions and any other row to FUNCTION_MTP, matching the preselection
    * in createDialog.
    */
   private static void setUsbFunction(UsbManager usbManager, DialogInterface dialogInterface, int which) {
      long functions;
      if (which == 0) {
         functions = UsbManager.FUNCTION_NONE;
      } else {
         functions = UsbManager.FUNCTION_MTP;
      }

      usbManager.setCurrentFunctions(functions);
      dialogInterface.dismiss();
   }

   private static void showOverheatWarning() {
      ToastUtils.showResource(2131755571);
   }

   private void checkTemperature() {
      // Cancels any pending check first so only one stays queued, then schedules the next one at
      // the end. The toast is posted to the main handler because this runs on the worker.
      this.setPolling(true);
      // Readings above 60.0, e.g. 65000 thousandths, post the warning. The check repeats every two
      // seconds until a disconnect cancels it.
      if (readThermalTemp() > 60.0D) {
         MainHandler.getMain().post(() -> UsbConnectedTrigger.showOverheatWarning());
      }

      this.setPolling();
   }

   @Override
   public IntentFilter createIntentFilter() {
      return new IntentFilter("android.hardware.usb.action.USB_STATE");
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      if (intent.getBooleanExtra("connected", false)) {
         if (DeviceModels.isVariantH()) {
            this.setPolling();
         }

         // A dialog is shown only when none exists yet, USB_CONNECT_NOTICE is on and
         // ConnectionGate.isOpen returns true.
         if (this.dialog == null && SettingKeys.USB_CONNECT_NOTICE.get() && ConnectionGate.isOpen(context)) {
            this.dialog = this.createDialog(context);
            this.dialog.show();
         }
      } else {
         // Disconnect cancels polling on every device; removeCallbacks does nothing when no check
         // is pending.
         this.setPolling(true);
         if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
         }
      }

      this.intent = intent;
   }
}
