/*
 * Forces landscape orientation while the forceLandscape setting is on, by attaching a one-pixel
 * overlay window whose layout params request landscape, and detaching it when the setting is off.
 * onSettingChanged is the only entry point. It reads the setting, adds or removes the overlay
 * depending on whether the view is already attached, and then calls applyDisplayRotationLock to
 * lock or reset user rotation on secondary displays. The layout params are static and shared by
 * all instances, while each instance owns its own overlay view and service handles.
 */
package com.ro.settings.trigger;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.IWindowManager;
import android.view.View;
import android.view.WindowManager;

import config.SettingKeys;
import settings.SettingObserver;
import system.HapticsVariant;

public class DisplayRotationTrigger extends SettingObserver {

    private final View overlayView;
    private final WindowManager windowManager;
    private static final WindowManager.LayoutParams overlayLayoutParams;
    private IWindowManager windowManagerService;
    private DisplayManager displayManager;

    static {
        overlayLayoutParams = new WindowManager.LayoutParams();
        overlayLayoutParams.type = WindowManager.LayoutParams.TYPE_MAGNIFICATION_OVERLAY;
        // The flags keep the overlay from taking focus or touches, so input still reaches the
        // windows below, and let it lay out over the whole screen.
        overlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN;
        overlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        // A 1x1 window is enough to carry the orientation request without covering any content.
        overlayLayoutParams.width = 1;
        overlayLayoutParams.height = 1;
        overlayLayoutParams.gravity = Gravity.TOP | Gravity.START;
        // This orientation request is what makes the window manager rotate to landscape while the
        // overlay is attached.
        overlayLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public DisplayRotationTrigger(Context context) {
        super(context, SettingKeys.forceLandscape.getKey());
        overlayView = new View(context);
        windowManager = context.getSystemService(WindowManager.class);
        // A raw binder to the window service, needed because setFixedToUserRotation is not on the
        // public WindowManager.
        windowManagerService = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
        displayManager = context.getSystemService(DisplayManager.class);
    }

    /**
     * Only touches non-default displays, and only when there is more than one display and
     * HapticsVariant is enabled. It passes FIXED_TO_USER_ROTATION_ENABLED to lock and
     * FIXED_TO_USER_ROTATION_DEFAULT to unlock.
     */
    private void applyDisplayRotationLock(boolean lock) {
        if (HapticsVariant.isEnabled()) {
            Display[] displays = displayManager.getDisplays();
            // With a single display nothing is changed, even when the variant is enabled.
            if (displays.length > 1) {
                for (Display display : displays) {
                    if(display.getDisplayId() != Display.DEFAULT_DISPLAY){
                        try {
                            // The RemoteException is caught per display, so a failure on one
                            // display does not stop the loop for the rest.
                            windowManagerService.setFixedToUserRotation(display.getDisplayId(), lock ? IWindowManager.FIXED_TO_USER_ROTATION_ENABLED : IWindowManager.FIXED_TO_USER_ROTATION_DEFAULT);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onSettingChanged() {
        boolean lock = SettingKeys.forceLandscape.get();

        // getParent tells whether the view is attached, so the view is added only once and removed
        // only while attached, even when the same value is delivered repeatedly.
        if (lock && (overlayView.getParent() == null)) {
            windowManager.addView(overlayView, overlayLayoutParams);
        } else if (!lock && overlayView.getParent() != null) {
            windowManager.removeView(overlayView);
        }

        // This runs on every change, even when the overlay state did not change.
        applyDisplayRotationLock(lock);
    }

}
