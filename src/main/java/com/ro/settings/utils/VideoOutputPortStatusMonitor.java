/*
 * Tracks whether HDMI or DisplayPort video output is connected and reports it to the rest of the
 * system. The annotated callbacks update per-port flags, then send intents and write system
 * properties. On some models the combined state in updateState also drives the panel backlight
 * through syncBacklight. init must run first, since getInstance, syncBacklight and updateState
 * read the static instance and appContext it sets. startAsync runs nativeStart and then reads the
 * sysfs DP status file once, pushing it through updateDpState as a non-notice update.
 */
package com.ro.settings.utils;

import port.PortInitializer;

import app.tweaks.DeviceModels;
import app.tweaks.ServiceBridge;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import annotation.StatusCallback;
import config.SettingKeys;

import panel.PanelInfo;

import threading.MainHandler;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoOutputPortStatusMonitor {

    /**
     * Last HDMI value seen; compared with each callback so a repeated value does nothing.
     */
    private boolean hdmiConnected;

    private boolean dpConnected;
    /**
     * Last broadcast OR of hdmiConnected and dpConnected, written only by updateState and read by
     * syncBacklight through getSentState.
     */
    private boolean sentState;

    /**
     * Written both by onDisplayPortStatusChanged and updateDpState, and ORed with hdmiConnected
     * for the connection properties.
     */
    private boolean displayPortConnected;

    /**
     * If the context has been collected, broadcasts are skipped but the flags and properties still
     * update.
     */
    private final WeakReference<Context> contextRef;
    private static VideoOutputPortStatusMonitor instance;

    /**
     * Set by init; syncBacklight passes this to the backlight helpers instead of its own argument.
     */
    private static Context appContext;
    /**
     * True when the persisted property said connected at construction; cleared on the first
     * disconnect, which sends one non-notice disconnected broadcast if HDMI_REBOOT_GUARD is on.
     */
    private boolean rebootGuard;

    public static boolean backlightOn;

    @StatusCallback
    public void onDisplayPortStatusChanged(final boolean connected) {
        if (this.displayPortConnected != connected) {
            this.displayPortConnected = connected;
            final Context ctx = this.contextRef.get();
            if (ctx != null) {
                final Intent intent = new Intent("com.ro.action.DISPLAY_PORT_STATUS_CHANGED");
                intent.putExtra("is_connected", this.displayPortConnected);
                intent.putExtra("is_dp", true);
                ctx.sendBroadcast(intent, "com.ro.permission.RECEIVE_VIDEO_OUTPUT_PORT_CHANGE");
            }
        }
    }

    @StatusCallback
    public void onDpStatusChanged(boolean connected) {
        updateDpState(connected, true);
    }

    @StatusCallback
    public void onHdmiStatusChanged(boolean connected) {
        // On these models HDMI goes through updateState, so it is combined with DP and the
        // backlight is synced, then a combined intent with is_dp false follows.
        if (DeviceModels.isQ9Device() || DeviceModels.isVariantX() || DeviceModels.isVariantQ()) {
            if (hdmiConnected != connected) {
                hdmiConnected = connected;
                updateState();
                sendHdmiOrDpStatus(hdmiConnected, true, false);
            }
        } else {
            // Example: property persisted "true", first callback false; the guard clears and sends
            // a disconnect, and since hdmiConnected starts false the change block below is
            // skipped.
            if (rebootGuard && SettingKeys.HDMI_REBOOT_GUARD.get()) {
                if (!connected) {
                    rebootGuard = false;
                    sendStatusBroadcast(false, false);
                }
            }

            if (hdmiConnected != connected) {
                hdmiConnected = connected;

                if (DeviceModels.isVariantO()) {
                    sendHdmiOrDpStatus(hdmiConnected, true, false);
                } else {
                    sendStatusBroadcast(connected, true);
                }

                // Persists the raw HDMI value here, not the OR with DP; the next constructor reads
                // it into rebootGuard.
                SystemProperties.set(PROPERTIES_PREVENT_HDMI_CONNECTING_REBOOT, String.valueOf(connected));
            }
        }
    }

    /**
     * instance and appContext are assigned before PortInitializer.init runs; calling init again
     * replaces the instance.
     */
    public static void init(final Context context) {
        appContext = context;
        instance = new VideoOutputPortStatusMonitor(context);
        PortInitializer.init(context);
    }

    /**
     * Throws NullPointerException if init has not run, because getInstance returns null. Example:
     * setting on and no output with backlightOn false gives off, on, on, leaving backlightOn true.
     */
    public static synchronized void syncBacklight(Context context) {

        boolean outputConnected = VideoOutputPortStatusMonitor.getInstance().getSentState();

        // With the setting on and output connected the backlight goes off; every other path forces
        // it on, first turning it off when backlightOn is false.
        if (SettingKeys.turnOffScreenWhenOutputVideo.get()) {
            if (outputConnected) {
                turnOffBacklight(appContext);
            } else {
                if (!backlightOn) {
                    turnOffBacklight(appContext);
                }
                turnOnBacklight(appContext);
                turnOnBacklight(appContext);
            }
        } else {
            if (!backlightOn) {
                turnOffBacklight(appContext);
            }
            turnOnBacklight(appContext);
            turnOnBacklight(appContext);
        }

    }

    /**
     * Each write goes through ServiceBridge as a shell command; the second panel is touched only
     * when PanelInfo.detect reports it, and the GPIO enable is written for every model.
     */
    public static void turnOffBacklight(Context context) {
        if (DeviceModels.isQ9Mini() || DeviceModels.isOdin2Mirror()) {
            ServiceBridge.callServiceSimple("echo 0 > /sys/class/sn3112l/led/vled_enable");
        } else {
            ServiceBridge.callServiceSimple("echo 1 > /sys/class/backlight/panel0-backlight/bl_power");
            if(PanelInfo.detect(context).second){
                ServiceBridge.callServiceSimple("echo 1 > /sys/class/backlight/panel1-backlight/bl_power");
            }
        }
        ServiceBridge.callServiceSimple("echo 0 > /sys/class/gpio5_pwm2/en_backlight");
        backlightOn = false;
    }

    public static void turnOnBacklight(Context context) {
        // Writes the GPIO enable first, the reverse of turnOffBacklight, which writes it last.
        ServiceBridge.callServiceSimple("echo 1 > /sys/class/gpio5_pwm2/en_backlight");
        if (DeviceModels.isQ9Mini() || DeviceModels.isOdin2Mirror()) {
            ServiceBridge.callServiceSimple("echo 1 > /sys/class/sn3112l/led/vled_enable");
        } else {
            ServiceBridge.callServiceSimple("echo 0 > /sys/class/backlight/panel0-backlight/bl_power");
            if(PanelInfo.detect(context).second){
                ServiceBridge.callServiceSimple("echo 0 > /sys/class/backlight/panel1-backlight/bl_power");
            }
        }
        backlightOn = true;
    }

    public VideoOutputPortStatusMonitor(final Context context) {
        this.rebootGuard = SystemProperties.getBoolean(PROPERTIES_PREVENT_HDMI_CONNECTING_REBOOT, false);
        this.hdmiConnected = false;
        this.dpConnected = false;
        this.sentState = false;
        this.displayPortConnected = false;
        this.contextRef = new WeakReference<>(context);
    }

    public static VideoOutputPortStatusMonitor getInstance() {
        return instance;
    }

    static {
        // The library must load before nativeStart or nativeStop is called; a failed load throws
        // UnsatisfiedLinkError when the class initialises.
        System.loadLibrary("native");
        backlightOn = true;
    }

    private static final String PROPERTIES_PREVENT_HDMI_CONNECTING_REBOOT = "persist.prevent.hdmi.state.connecting.reboot";
    private static final String DISPLAY_PORT_FILE_PATH = "/sys/class/drm/card0-DP-1/status";

    /**
     * Example: hdmi true, dp false, sentState false gives sentState true, a notice broadcast and
     * the property set to "true".
     */
    public void updateState() {
        if (rebootGuard && SettingKeys.HDMI_REBOOT_GUARD.get()) {
            if (!hdmiConnected && !dpConnected) {
                rebootGuard = false;
                sendStatusBroadcast(false, false);
            }
        }

        if (sentState != (hdmiConnected || dpConnected)) {
            sentState = hdmiConnected || dpConnected;
            sendStatusBroadcast(sentState, true);

            SystemProperties.set(PROPERTIES_PREVENT_HDMI_CONNECTING_REBOOT, String.valueOf(sentState));
        }

        // Runs on every call for these models, even when nothing changed.
        if (DeviceModels.isQ9Device() || DeviceModels.isVariantX() || DeviceModels.isVariantQ()) {
            syncBacklight(appContext);
        }
        // Written on every call, so the property matches sentState even when the change branch was
        // skipped.
        SystemProperties.set(PROPERTIES_PREVENT_HDMI_CONNECTING_REBOOT, String.valueOf(sentState));
    }

    /**
     * Tries to start the monitor.
     */
    public void startAsync() {
        MainHandler.execute(this::startMonitoring);
    }

    public void stopMonitoring() {
        // Calls nativeStop directly on the caller's thread, unlike startAsync.
        this.nativeStop();
    }

    private void startMonitoring() {
        this.nativeStart();
        checkDpStatusFile();
    }

    private native void nativeStart();

    private native void nativeStop();

    private void sendStatusBroadcast(boolean isConnected, boolean isNotice) {
        final Context ctx = this.contextRef.get();
        if (ctx != null) {
            final Intent intent = new Intent("com.ro.action.HDMI_STATUS_CHANGED");
            intent.putExtra("is_connected", isConnected);
            intent.putExtra("is_notice", isNotice);
            // Only receivers holding this permission get the intent.
            ctx.sendBroadcast(intent, "com.ro.permission.RECEIVE_VIDEO_OUTPUT_PORT_CHANGE");
        }

        // Built from the fields, not from isConnected.
        SystemProperties.set("persist.sys.hdmiisconnect", this.hdmiConnected | this.displayPortConnected ? "1" : "0");
    }

    private void sendHdmiOrDpStatus(boolean isConnected, boolean isNotice, boolean isDp) {
        // Sets both properties from the same OR of fields; this intent is sent without a receiver
        // permission.
        SystemProperties.set("sys.dp.isconnect", hdmiConnected | displayPortConnected ? "1" : "0");
        final Context ctx = this.contextRef.get();
        if (ctx != null) {
            final Intent intent = new Intent("com.ro.action.HDMI_OR_DP_STATUS_CHANGED");
            intent.putExtra("is_connected", isConnected);
            intent.putExtra("is_dp", isDp);
            intent.putExtra("is_notice", isNotice);
            ctx.sendBroadcast(intent);
        }
        SystemProperties.set("persist.sys.hdmiisconnect", (hdmiConnected | displayPortConnected) ? "1" : "0");
    }

    private void checkDpStatusFile() {
        if (new File(DISPLAY_PORT_FILE_PATH).exists()) {
            // Output is trimmed; anything but exactly "connected" counts as disconnected.
            String value = ServiceBridge.callService("cat " + DISPLAY_PORT_FILE_PATH, true).trim();

            updateDpState("connected".equals(value), false);
        }
    }

    private void updateDpState(boolean connected, boolean notice) {
        // A false notice bypasses the unchanged check, so the initial file read always publishes
        // its value.
        if (this.dpConnected != connected || !notice) {
            this.dpConnected = connected;
            this.displayPortConnected = connected;

            updateState();
            sendHdmiOrDpStatus(dpConnected, notice, true);
        }
    }

    public boolean getSentState() {
        return sentState;
    }

    public boolean isDisplayPortConnected() {
        return displayPortConnected;
    }

    public boolean isHdmiConnected() {
        return hdmiConnected;
    }

}
