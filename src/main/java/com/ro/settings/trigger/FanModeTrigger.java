/*
 * Sets the fan level from the FAN_MODE setting, the charger state and the screen state, and sends
 * each decision to FanController. Setting changes reach onSettingChanged through
 * onSettingUriChanged. ACTION_BATTERY_CHANGED broadcasts go to chargingReceiver. Screen-on,
 * screen-off and shutdown actions are handled in onReceive. On plug-in the current mode is saved
 * in preChargingMode and FAN_MODE is switched to 4. It is restored on unplug, or at the next
 * screen-on if the unplug happened with the screen off. isCharging, lastPlugType, preChargingMode
 * and usbFanModeState are shared by the receiver, the setting callback and the delayed screen-on
 * task. start must run before stop, because stop unregisters the receiver.
 */
package com.ro.settings.trigger;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.ro.settings.R;
import com.ro.settings.external.ExternalControlManager;
import config.SettingKeys;
import app.fan.FanController;
import app.fan.FanServiceStub;
import threading.MainHandler;
import settings.SettingObserver;
import system.ConnectionGate;
import system.UserSwitchRegistry;
import app.tweaks.ProcessUtils;
import app.tweaks.ToastUtils;

public class FanModeTrigger extends SettingObserver {

    private final static String TAG = "FanTrigger";

    private PowerManager powerManager;

    private Context context;

    /**
     * Cached from ConnectionGate and refreshed only when the Global DEVICE_PROVISIONED URI
     * changes. It gates both the charging mode switch and the charging toast.
     */
    private boolean deviceProvisioned;

    /**
     * Written only by chargingReceiver. onReceive and handleScreenOff query the battery state
     * themselves instead.
     */
    private volatile boolean isCharging;

    /**
     * -1 means no plug is being tracked. Repeated battery broadcasts with an unchanged plug type
     * are ignored, so the charging mode is applied once per plug-in.
     */
    private volatile int lastPlugType = -1;

    /**
     * -1 means no mode is saved; otherwise this holds the FAN_MODE value to restore after
     * charging.
     */
    private volatile int preChargingMode = -1;

    /**
     * A partial lock, taken with a 500 ms timeout while level 0 is written at screen-off.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Fan mode switched to on plug-in while charging.
     * Pair's first element : that fan mode
     * Pair's second element : whether it is still in effect
     */
    private Pair<Integer, Boolean> usbFanModeState;


    private FanServiceStub fanProvider;


    public FanModeTrigger(Context context) {
        super(context, SettingKeys.FAN_MODE.getKey(), SettingKeys.FAN_MODE_CHARGING.getKey(),
                Settings.Global.DEVICE_PROVISIONED);

        this.context = context;
        deviceProvisioned = ConnectionGate.isOpen(context);

        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "FanModeControl::SCREEN_OFF"
        );


        fanProvider = ExternalControlManager.getInstance().getServiceOfType("FanProvider", FanServiceStub.class);
    }



    private BroadcastReceiver chargingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int mode = SettingKeys.FAN_MODE.get();
            // The broadcast intent is passed in, so the status is read from it rather than from a
            // fresh sticky query.
            isCharging = isCharging(context, intent);

            boolean isScreenOFF = !powerManager.isInteractive();

            int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (SystemProperties.getBoolean("sys.fan.is.debug.log", false)) {
                Log.d(TAG, "onReceive: "
                        + "mIsCharging = " + isCharging
                        + ",,plugType = " + plugType
                        + ",,mLastPlugType = " + lastPlugType
                        + ",,isScreenOFF = " + isScreenOFF
                        + ",,currFanMode = " + mode
                        + ",,mPreChargingMode = " + preChargingMode);
            }

            // The phone is charging
            if (isCharging) {
                // Example: the first broadcast after plug-in carries plugType 2 while lastPlugType
                // is -1, so mode 3 is saved and FAN_MODE becomes 4. Later level-change broadcasts
                // still carry 2 and skip this block.
                if (deviceProvisioned && plugType != lastPlugType) {
                    preChargingMode = mode;
                    usbFanModeState = Pair.create(4, true);
                    mode = usbFanModeState.first;
                    SettingKeys.FAN_MODE.set(mode);
                    FanController.getInstance().setLevel(SettingKeys.FAN_MODE.get(), null);
                    sendFanUiUpdate(context);
                    lastPlugType = plugType;
                }
            } else {

                // On an unplug with the screen off, the fan is stopped here.
                if (isScreenOFF) handleScreenOff(context);


                if (usbFanModeState != null && usbFanModeState.second) {
                    // With the screen off the saved mode is kept, so restoreFanModeAfterScreenOn
                    // applies it at the next screen-on.
                    if (preChargingMode != -1 && !isScreenOFF) {
                        mode = preChargingMode;
                        SettingKeys.FAN_MODE.set(mode);
                        FanController.getInstance().setLevel(SettingKeys.FAN_MODE.get(), null);
                        preChargingMode = -1;
                    }
                    // The mode is kept but marked as no longer in effect, so this block runs once
                    // per unplug.
                    usbFanModeState = Pair.create(usbFanModeState.first, false);
                    sendFanUiUpdate(context);
                }

                // Reset so the next plug-in of any type counts as new.
                lastPlugType = -1;
            }

        }
    };

    /**
     * Held in a field so stop unregisters the same listener instance that start registered.
     */
    private final UserSwitchRegistry.UserSwitchListener userSwitchListener =
            this::onUserSwitchComplete;


    @Override
    public void start() {
        super.start();
        // The provisioning flag is a Global setting; the base class watches System URIs only.
        context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), false, this);
        // The charging receiver is registered on every start, so each start needs a matching stop.
        context.registerReceiver(chargingReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        UserSwitchRegistry.getInstance().register(userSwitchListener);
    }


    @Override
    protected boolean usesScreenTrigger() {
        return true;
    }

    @Override
    public void stop() {
        super.stop();
        context.unregisterReceiver(chargingReceiver);
        UserSwitchRegistry.getInstance().unregister(userSwitchListener);
    }


    @Override
    public void onSettingChanged() {
        int mode = SettingKeys.FAN_MODE.get();


        if (SystemProperties.getBoolean("sys.fan.is.debug.log", false)) {
            Log.d(TAG, "onTrigger: mode = " + mode
                    + ",,mIsCharging = " + isCharging
                    + ",,mIsUSBConnectedToOpenFan = " + usbFanModeState
                    + ",,curr user = " + ActivityManager.getCurrentUser());
        }

        FanController.getInstance().setLevel(mode, null);
        // Writing 4 at plug-in keeps this state. If the user then picks another mode, the state
        // and the saved mode are dropped, so an unplug leaves the user's choice in place.
        if (usbFanModeState != null && (mode != usbFanModeState.first)) {
            usbFanModeState = null;
            preChargingMode = -1;
        }

        // Fan mode 0 while charging on a provisioned device shows a hint toast.
        if (isCharging && mode == 0 && deviceProvisioned) {
            ToastUtils.showResource(R.string.fan_potroise_charging);
        }
    }

    @Override
    public void onSettingUriChanged(Uri uri) {
        if (uri.equals(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED))) {
            deviceProvisioned = ConnectionGate.isOpen(context);
            // The provisioning flag is only cached; the fan level is not reapplied.
            return;
        }
        // Fan mode
        onSettingChanged();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        int fanMode = SettingKeys.FAN_MODE.get();
        // This local shadows the field and comes from a fresh sticky battery query.
        boolean isCharging = isCharging(context);

        if (SystemProperties.getBoolean("sys.fan.is.debug.log", false)) {
            Log.d(TAG, "onReceive: "
                    + "action = " + intent.getAction()
                    + ",,fanMode = " + fanMode
                    + ",,mPreChargingMode = " + preChargingMode
                    + ",,mIsCharging = " + isCharging
                    + ",,curr user = " + ActivityManager.getCurrentUser());
        }


        // Events are logged for every user, but only the current user's process acts on them.
        if (!ProcessUtils.isCurrentUser()) return;

        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON: {
                fanProvider.setMute(false);
                // If charging, the fan is not set to 0 when the screen turns off
                if (isCharging) return;

                // The screen-off wake lock is released before the restore, which runs on the
                // worker after 500 ms.
                setWakeLockHeld(false);
                MainHandler.getWorker().postDelayed(() -> {
                    restoreFanModeAfterScreenOn(context);
                }, 500);
                break;
            }
            case Intent.ACTION_SCREEN_OFF: {
                handleScreenOff(context);
                break;
            }
            case Intent.ACTION_SHUTDOWN: {
                // At shutdown the level is set to 0 whether or not the device is charging.
                FanController.getInstance().setLevel(0, null);
                break;
            }
        }

    }

    /**
     * Runs only when FAN_ENABLED is on. It resets FanController's startTime, applies any mode
     * saved across an unplug with the screen off, and refreshes the UI before setting the level.
     */
    private void restoreFanModeAfterScreenOn(Context context) {
        if (SettingKeys.FAN_ENABLED.get()) {
            FanController.getInstance().startTime = System.currentTimeMillis();

            if (preChargingMode != -1) {
                SettingKeys.FAN_MODE.set(preChargingMode);
                sendFanUiUpdate(context);
                preChargingMode = -1;
            }
            FanController.getInstance().setLevel(SettingKeys.FAN_MODE.get(), null);
        }
    }

    private void logWriteResult(Pair<String, Boolean> pair) {
        if (SystemProperties.getBoolean("sys.fan.is.debug.log", false)) {
            Log.d(TAG, "onReceive: "
                    + "isWriteSuccess = " + pair.second
                    + ",,node path = " + pair.first
                    + ",,mWakeLock.isHeld = " + wakeLock.isHeld());
        }
    }

    private void sendFanUiUpdate(Context context) {
        Intent notifyIntent = new Intent("settings.notify.update.fan.ui.action");
        // Sent as the current foreground user, so that user's fan UI refreshes.
        context.sendBroadcastAsUser(notifyIntent, new UserHandle(ActivityManager.getCurrentUser()));
    }


    private void handleScreenOff(Context context) {
        fanProvider.setMute(true);
        // If charging, the fan is not set to 0 when the screen turns off
        if (isCharging(context)) return;

        // The smart loop is stopped and the wake lock taken before level 0 is written. The write
        // result reaches logWriteResult through the callback.
        FanController.getInstance().stopSmartLoop();
        setWakeLockHeld(true);
        FanController.getInstance().setLevel(0, pair -> logWriteResult(pair));
    }

    private void setWakeLockHeld(boolean isHeld) {
        if (wakeLock != null) {
            if (isHeld && !wakeLock.isHeld()) {
                // The 500 ms timeout lets the lock drop on its own even if no screen-on arrives to
                // release it.
                wakeLock.acquire(500);
            } else if (!isHeld && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    private boolean isCharging(Context context, Intent... intents) {
        // With no intent given, registerReceiver with a null receiver returns the last sticky
        // ACTION_BATTERY_CHANGED intent without registering anything.
        Intent batteryChangedIntent = intents.length > 0 ? intents[0] : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

        // A full battery counts as charging, so the device stays in charging mode while it is
        // plugged in at 100%.
        boolean charging = status == BatteryManager.BATTERY_STATUS_FULL || status == BatteryManager.BATTERY_STATUS_CHARGING;
        if (SystemProperties.getBoolean("sys.fan.is.debug.log", false)) {
            Log.d(TAG, "isCharging: charging = " + charging + ",,status = " + status);
        }
        return charging;
    }

    private void onUserSwitchComplete(int newUserId) {
        if (SystemProperties.getBoolean("sys.fan.is.debug.log", false)) {
            Log.d(TAG, "onUserSwitchComplete: "
                    + " newUserId = " + newUserId
                    + ",,is curr user = " + ProcessUtils.isCurrentUser());
        }
        if (ProcessUtils.isCurrentUser()) {
            // After a switch into this process's user, that user's FAN_MODE is reapplied.
            onSettingChanged();
        }
    }
}
