/*
 * Lets the user pick one of three swap modes, stored in SettingKeys.swapMode and shown as the
 * summary: off (0), a swap file at /data/swap.img (1), or a swap file at /data/zram0 (2). A tap
 * opens a dialog with one row per mode. Clicking a row disables the off and on radio buttons, runs
 * shell commands through ServiceBridge on an io thread, and then, on the main thread, re-enables
 * the buttons, updates the checks and refreshes the summary. While swapInProgress is set, onClick
 * opens no dialog and the long-press clean action does nothing.
 */
package com.ro.settings.preference.advanced;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import config.SettingKeys;
import config.KeyMapping;
import app.tweaks.DeviceModels;
import app.tweaks.ServiceBridge;

import com.ro.settings.R;
import com.ro.settings.preference.base.BasePreference;

import java.io.File;

public class VirtualRamSwapPreference extends BasePreference {

  private static final String TAG = VirtualRamSwapPreference.class.getSimpleName();

  /**
   * For the off and on tasks it is set on the worker thread, and for zram on the UI thread. Every
   * finish handler clears it on the main thread.
   */
  private boolean swapInProgress = false;

  public VirtualRamSwapPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    refreshSummary();
    hideIfUnsupported();
  }

  private String getModeSummary(Context context) {
    // Values other than 0, 1 and 2 show the unknown text.
    switch (SettingKeys.swapMode.get()) {
      case 0:
        return context.getString(R.string.physical_memory_swap_mode_sub_title_disable);
      case 1:
        return context.getString(R.string.physical_memory_swap_mode_sub_title_enable);
      case 2:
        return context.getString(R.string.physical_memory_swap_mode_sub_title_zram);
      default:
        return context.getString(R.string.physical_memory_swap_mode_sub_title_unknown);
    }
  }

  private void runSwapOffTask(ObservableEmitter<String> emitter) {
    // Runs on an io thread. The flag is set before the blocking commands, so tapping the row
    // meanwhile does not open another dialog.
    swapInProgress = true;
    swapOff();
    // The emitted empty string carries no data; it only triggers the main-thread callback.
    emitter.onNext("");
    emitter.onComplete();
  }

  private void onSwapOffFinished(final ProgressBar swapOffProgressBar,
                                 final RadioButton swapOffButton,
                                 final RadioButton swapOnButton,
                                 final String result) {
    // Re-reads swapMode, which swapOff has just set to 0.
    refreshSummary();
    swapOffProgressBar.setVisibility(View.INVISIBLE);
    swapOffButton.setEnabled(true);
    swapOnButton.setEnabled(true);
    swapOffButton.setChecked(true);
    swapOnButton.setChecked(false);
    swapInProgress = false;
  }

  private void onSwapOffClicked(final RadioButton swapOffButton, final RadioButton
    swapOnButton, final ProgressBar swapOffProgressBar, final View view) {
    // Disabled buttons mean a task is already running, so repeat taps are ignored.
    if (!swapOffButton.isEnabled() || !swapOnButton.isEnabled()) {
      return;
    }
    // When mode is already 0 there is nothing to do, and the buttons stay enabled.
    if (SettingKeys.swapMode.get() == 0) return;
    //禁用swapOffButton和swapOnButton
    swapOffProgressBar.setVisibility(View.VISIBLE);
    swapOffButton.setEnabled(false);
    swapOnButton.setEnabled(false);
    // The work runs on Schedulers.io, and the result arrives on the main thread, where the
    // dialog's views may be changed.
    Observable.create(this::runSwapOffTask)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> onSwapOffFinished(swapOffProgressBar, swapOffButton, swapOnButton, result));
  }

  /**
   * Long press on the off row. It turns swap off and deletes /data/swap.img on every variant,
   * unlike swapOff, then resets the mode to 0, all on the UI thread. Returning false while a task
   * runs leaves the long press unconsumed, so the row's click also fires, and onSwapOffClicked
   * then returns early because the buttons are disabled.
   */
  private boolean onCleanClicked(final RadioButton swapOffButton, final RadioButton swapOnButton, final View view) {
    if (!swapInProgress) {
      ServiceBridge.callServiceSimple("swapoff /data/swap.img");
      ServiceBridge.callServiceSimple("rm -f /data/swap.img");
      SettingKeys.swapMode.set(0);
      refreshSummary();
      swapOffButton.setChecked(true);
      swapOnButton.setChecked(false);
      swapInProgress = false;
      Toast.makeText(getContext(), "clean file success!", Toast.LENGTH_SHORT).show();
      return true;
    } else {
      // 无法清除
      return false;
    }
  }

  private void runSwapOnTask(ObservableEmitter<String> emitter) {
    // Same pattern as runSwapOffTask, but it builds and enables the swap file, which includes
    // writing 4 GiB (bs=1G count=4) on most paths.
    swapInProgress = true;
    enableSwapFile();
    emitter.onNext("");
    emitter.onComplete();
  }

  private void onSwapOnFinished(final ProgressBar swapOnProgressBar, final RadioButton swapOffButton, final RadioButton swapOnButton, final String result) {
    refreshSummary();
    swapOnProgressBar.setVisibility(View.INVISIBLE);
    swapOffButton.setEnabled(true);
    swapOnButton.setEnabled(true);
    swapOffButton.setChecked(false);
    swapOnButton.setChecked(true);
    swapInProgress = false;
  }

  private void onSwapOnClicked(final RadioButton swapOffButton, final RadioButton swapOnButton, final ProgressBar swapOnProgressBar, final View view) {
    if (!swapOffButton.isEnabled() || !swapOnButton.isEnabled()) {
      return;
    }
    // Returns when mode 1 is already set; from mode 0 or 2 the task runs.
    if (SettingKeys.swapMode.get() == 1) return; // already enabled
    // 禁用swapOffButton和swapOnButton
    swapOffButton.setEnabled(false);
    swapOnButton.setEnabled(false);
    // 显示swapOnProgressBar
    swapOnProgressBar.setVisibility(View.VISIBLE);
    Observable.create(this::runSwapOnTask)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> onSwapOnFinished(swapOnProgressBar, swapOffButton, swapOnButton, result));
  }

  /**
   * As onSwapOnClicked, for the zram row, which has no progress bar.
   */
  private void onZramClicked(final RadioButton swapOffButton, final RadioButton swapOnButton, final RadioButton zramButton) {
    // Stops here when a task is running or mode 2 is already set.
    if (!swapOffButton.isEnabled() || !swapOnButton.isEnabled() || SettingKeys.swapMode.get() == 2) {
      return;
    }
    swapOffButton.setEnabled(false);
    swapOnButton.setEnabled(false);
    // Unlike the off and on paths, the flag is set on the UI thread before the work is queued.
    swapInProgress = true;
    // fromCallable runs enableZram on the io thread and emits an empty string once it returns.
    Observable.fromCallable(() -> { enableZram(); return ""; })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
          refreshSummary();
          swapOffButton.setEnabled(true);
          swapOnButton.setEnabled(true);
          swapOffButton.setChecked(false);
          // Both file-swap radios are cleared so only zram shows as checked.
          swapOnButton.setChecked(false);
          zramButton.setChecked(true);
          swapInProgress = false;
        });
  }

  /**
   * Hides the preference if running on unsupported hardware variant.
   */
  private void hideIfUnsupported() {
    // Only variant T hides the row; on other variants visibility is left unchanged.
    if (DeviceModels.isVariantT()) {
      setVisible(false);
    }
  }

  /**
   * Shows a dialog to allow user to select RAM swap mode.
   */
  private void showModeDialog(Context context) {
    // The dialog is rebuilt on every tap, and the radios start from the current swapMode. At most
    // one radio is checked, and none is checked for a value other than 0, 1 or 2.
    View dialogView = LayoutInflater.from(context).inflate(R.layout.oned_dialog_preference_ram_swap_mode, null);
    LinearLayout swapOffLayout = dialogView.findViewById(R.id.oned_layout_preference_swap_off);
    LinearLayout swapOnLayout = dialogView.findViewById(R.id.oned_layout_preference_swap_on);
    LinearLayout zramLayout = dialogView.findViewById(R.id.oned_layout_preference_zram);
    ProgressBar swapOnProgressBar = dialogView.findViewById(R.id.oned_progress_bar_swap_on);
    ProgressBar swapOffProgressBar = dialogView.findViewById(R.id.oned_progress_bar_swap_off);
    RadioButton circleForSwapEnable = dialogView.findViewById(R.id.oned_radio_button_swap_mode_enable);
    RadioButton circleForZram = dialogView.findViewById(R.id.radio_button_select_zram);
    RadioButton circleForSwapDisable = dialogView.findViewById(R.id.oned_radio_button_swap_mode_disable);
    // Each row listener gets the radios it must disable and re-check; the off row also gets the
    // long-press clean action.
    swapOffLayout.setOnClickListener(view -> onSwapOffClicked(circleForSwapDisable, circleForSwapEnable, swapOffProgressBar, view));
    swapOffLayout.setOnLongClickListener(view ->  onCleanClicked(circleForSwapDisable, circleForSwapEnable, view));
    swapOnLayout.setOnClickListener(view -> onSwapOnClicked(circleForSwapDisable, circleForSwapEnable, swapOnProgressBar, view));
    zramLayout.setOnClickListener(view -> onZramClicked(circleForSwapDisable, circleForSwapEnable, circleForZram));
    final KeyMapping.IntSetting swapModeSetting = SettingKeys.swapMode;
    circleForSwapDisable.setChecked(swapModeSetting.get() == 0);
    circleForSwapEnable.setChecked(swapModeSetting.get() == 1);
    circleForZram.setChecked(swapModeSetting.get() == 2);
    // There is only a cancel button; mode changes come from the row listeners while the dialog
    // stays open.
    new AlertDialog.Builder(context)
        .setTitle(R.string.physical_memory_swap_title)
        .setView(dialogView)
        .setNegativeButton(R.string.cancel, null)
        .create()
        .show();
  }

  /**
   * Turns /data/swap.img off and records mode 0. These are blocking shell calls, and in this class
   * they run only on the io thread. On variants R and W the file is kept, which lets
   * enableSwapFile reuse it without rewriting 4 GiB.
   */
  public static void swapOff() {
    // First disable swap if active
    ServiceBridge.callServiceSimple("swapoff /data/swap.img");
    // If variant r or w, don't remove the swap image
    if (!DeviceModels.isVariantR() && !DeviceModels.isVariantW()) {
        ServiceBridge.callServiceSimple("rm -f /data/swap.img");
    }
    SettingKeys.swapMode.set(0);
  }

  /**
   * Enables a 4 GiB swap file and records mode 1. On R and W an existing file is reused: swapoff,
   * then mkswap and swapon on the same file. On other variants any existing file is turned off and
   * deleted, then rewritten with zeros.
   */
  public static void enableSwapFile() {
    // If the variant is r or w, only create the swap file if it doesn't exist
    File swapFile = new File("/data/swap.img");
    if (DeviceModels.isVariantR() || DeviceModels.isVariantW()) {
      if (!swapFile.exists()) {
        ServiceBridge.callServiceSimple("dd if=/dev/zero of=/data/swap.img bs=1G count=4");
      } else {
        // swapoff comes before mkswap because the existing file may still be active as swap.
        ServiceBridge.callServiceSimple("swapoff /data/swap.img");
      }
    } else {
      if (swapFile.exists()) {
        ServiceBridge.callServiceSimple("swapoff /data/swap.img");
        ServiceBridge.callServiceSimple("rm -f /data/swap.img");
      }
      ServiceBridge.callServiceSimple("dd if=/dev/zero of=/data/swap.img bs=1G count=4");
    }
    // Both branches end here: format the file as swap, then enable it at priority 0.
    ServiceBridge.callServiceSimple("mkswap /data/swap.img");
    ServiceBridge.callServiceSimple("swapon /data/swap.img -p 0");
    SettingKeys.swapMode.set(1);
  }

  /**
   * A file-backed swap at /data/zram0, built the same way as the swap image; recorded as mode 2.
   */
  public static void enableZram() {
    // If zram0 already exists, turn it off first
    File zram0File = new File("/data/zram0");
    // A leftover file is turned off and deleted, so each call writes a fresh 4 GiB file, whatever
    // the variant.
    if (zram0File.exists()) {
      ServiceBridge.callServiceSimple("swapoff /data/zram0");
      ServiceBridge.callServiceSimple("rm -f /data/zram0");
    }
    ServiceBridge.callServiceSimple("dd if=/dev/zero of=/data/zram0 bs=1G count=4");
    ServiceBridge.callServiceSimple("mkswap /data/zram0");
    ServiceBridge.callServiceSimple("swapon /data/zram0 -p 0");
    // Mode 2 is written only after all the commands have been issued.
    SettingKeys.swapMode.set(2);
  }

  /**
   * Refreshes the summary text for the preference.
   */
  private void refreshSummary() {
    // Called from the constructor and from each finish handler, so the summary follows the stored
    // mode after every change.
    setSummary(getModeSummary(getContext()));
  }

  @Override
  protected void onClick() {
    super.onClick();
    // While a swap task is running, a tap is ignored and no second dialog opens.
    if (!swapInProgress) showModeDialog(getContext());
  }
}
