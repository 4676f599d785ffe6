/*
 * Watches SELECT and START from the gamepad and tracks the latest pressed state of each from every
 * event. When both are down, a delayed task is scheduled that opens InputControlActivity;
 * releasing either cancels it. The handler belongs to the thread that constructed this object, and
 * the task runs there. Events are never consumed.
 */
package com.ro.settings.trigger;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ro.mapping.base.protocol.InputEvent;
import com.ro.settings.activity.InputControlActivity;
import gamepad.GamepadManager;
import input.GamepadEventListener;
import settings.SettingTrigger;

public class InputControlShortcutTrigger implements SettingTrigger {
    /**
     * Set from each event's pressing state, so these reflect the last reported state of each
     * button.
     */
    private boolean selectPressed = false;
    private boolean startPressed = false;
    private final Handler handler = new Handler();
    private final Runnable launchInputControlTask;
    private Context context;

    private final GamepadEventListener inputListener = new GamepadEventListener.GamepadEventAdapter() {
        @Override
        public boolean onInputEvent(InputEvent event) {
            if (TextUtils.equals(event.id, "SELECT")) {
                selectPressed = event.isPressing();
            }

            if (TextUtils.equals(event.id, "START")) {
                startPressed = event.isPressing();
            }

            // Holding SELECT and START together for 10 seconds opens the input control screen
            if (selectPressed && startPressed) {
                // Posted once; a repeated press while both are held keeps the pending launch.
                if (!handler.hasCallbacks(launchInputControlTask)) {
                    handler.postDelayed(launchInputControlTask, 10000);
                }
            } else {
                // Example: both are held at 0 s, so the launch is due at 10 s. START is released
                // at 6 s, so the launch is removed, and holding again restarts the full 10 s.
                handler.removeCallbacks(launchInputControlTask);
            }


            // Returning false lets other listeners still receive SELECT and START.
            return false;
        }
    };

    public InputControlShortcutTrigger(Context context) {
        // A single Runnable instance, so hasCallbacks and removeCallbacks match the one that was
        // posted.
        launchInputControlTask = this::launchInputControlActivity;
        this.context = context;
    }

    private void launchInputControlActivity() {
        Intent intent = new Intent(context, InputControlActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    public void stop() {
        GamepadManager.getInstance().removeListener(inputListener);
    }

    @Override
    public void start() {
        GamepadManager.getInstance().addListener(inputListener, new String[]{"SELECT", "START"});
    }
}
