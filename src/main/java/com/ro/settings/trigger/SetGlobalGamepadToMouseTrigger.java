/*
 * Toggles the mouse mode setting when the configured shortcut is held for three seconds, and
 * reacts to changes of that setting. start builds a listener for one or two shortcut keys read
 * from settings and registers it with GamepadManager. Each key event updates the pressed flags and
 * posts or cancels a delayed toggle on the handler. When the setting changes, onChange shows a
 * toast and syncs any attached switch. It also swaps the gamepad config between the stored and an
 * empty one while saving and restoring a second setting.
 */
package com.ro.settings.trigger;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.SwitchPreference;

import app.tweaks.ToastUtils;

import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.sdk.config.EmptyGamepadConfig;
import com.ro.settings.R;

import gamepad.GamepadConfigStore;
import gamepad.GamepadManager;
import input.GamepadEventListener;

import config.KeyMapping.BooleanSetting;
import config.SettingKeys;

import settings.SettingObserver;

/**
 * Toggles the global gamepad to mouse mode when the bound key or key combination
 * is held for three seconds.
 */
public class SetGlobalGamepadToMouseTrigger extends SettingObserver {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this trigger.
     */
    private final Handler handler = new Handler();

    private static final long  MILLION = 1000000;
    private static final long  LONG_PRESS_DELAY_NS = Integer.toUnsignedLong(3000) * MILLION;

    /**
     * Pressed state of the bound keys; the single-key listener uses only firstKeyPressed. Both
     * flags reset whenever the listener is rebuilt.
     */
    private boolean firstKeyPressed = false;
    private boolean secondKeyPressed = false;

    private long homeDownTime;
    private long lastHomeTime;

    /**
     * Holds the saved setting value taken when mouse mode turns on; it is written back when mouse
     * mode turns off.
     */
    private boolean previousMouseMode = SettingKeys.previousMouseModeSetting.get();

    private GamepadEventListener gamepadListener;

    private SwitchPreference modePreference;

    private Context context;

    private static void toggleMouseMode() {
        BooleanSetting mouseMode = SettingKeys.MOUSE_MODE_ENABLED;
        mouseMode.set(!mouseMode.get());
    }

    public SetGlobalGamepadToMouseTrigger(Context context) {
        super(context, SettingKeys.MOUSE_MODE_ENABLED.getKey());
        this.context = context;
    }

    /**
     * The one runnable posted for long presses; because it is a single instance, removeCallbacks
     * cancels every pending post of it.
     */
    private final Runnable longPressAction = () -> toggleMouseMode();

    private void updateGamepadListener() {
        String firstKey = SettingKeys.SHORTCUT_FIRST_KEY.get();
        String secondKey = SettingKeys.SHORTCUT_SECOND_KEY.get();

        firstKeyPressed = false;
        secondKeyPressed = false;
        // If both keys are set, a combo listener is used; if only one is set, a single-key
        // listener on that key; if neither is set, no listener is added.
        if (!firstKey.equals("") && !secondKey.equals("")) {
            bindKeyCombo(firstKey, secondKey);
            GamepadManager.getInstance().addListener(gamepadListener, new String[]{ firstKey, secondKey });
        } else {
            if (!firstKey.equals("")) {
                bindSingleKey(firstKey);
                GamepadManager.getInstance().addListener(gamepadListener, new String[]{ firstKey });
            } else if (!secondKey.equals("")) {
                bindSingleKey(secondKey);
                GamepadManager.getInstance().addListener(gamepadListener, new String[]{ secondKey });
            }
        }
    }

    private void unregisterListener() {
        GamepadManager.getInstance().removeListener(gamepadListener);
    }

    @Override
    public void stop() {
        super.stop();
        unregisterListener();
    }

    @Override
    public void start() {
        super.start();
        updateGamepadListener();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        boolean isEnable = SettingKeys.MOUSE_MODE_ENABLED.get();
        ToastUtils.showText(context.getString(R.string.pref_global_gamepad_to_mouse) + " "
                + (isEnable ? context.getString(R.string.accessibility_service_state_on) : context.getString(R.string.accessibility_service_state_off)));

        // update mode Preference
        Log.d("SetGlobalGamepadToMouseTrigger", "onTrigger");
        if (modePreference != null) {
            modePreference.setChecked(isEnable);
        }

        if (isEnable) {
            // Keeps the old value in memory and clears the setting, so turning mouse mode off
            // later can write the value back.
            previousMouseMode = SettingKeys.previousMouseModeSetting.get();
            SettingKeys.previousMouseModeSetting.set(false);
            GamepadManager.getInstance().setConfig(GamepadConfigStore.load());
        } else {
            GamepadManager.getInstance().setConfig(new EmptyGamepadConfig());
            SettingKeys.previousMouseModeSetting.set(previousMouseMode);
        }
    }

    @Override
    public void onSettingChanged() {
    }

    /**
     * Call after the shortcut keys change: it drops the current listener and registers one for the
     * new keys.
     */
    public void reload() {
        unregisterListener();
        updateGamepadListener();
    }

  public void bindSingleKey(String singleKey) {
        gamepadListener = new GamepadEventListener.GamepadEventAdapter() {
            @Override
            public boolean onInputEvent(InputEvent event) {
                // An event for the bound key that does not change its pressed state returns early,
                // so repeats while the key is held post nothing. Events for other keys fall
                // through and are judged by the current flag.
                if (TextUtils.equals(event.id, singleKey) && firstKeyPressed != event.isPressing()) {
                    firstKeyPressed = event.isPressing();
                } else if (TextUtils.equals(event.id, singleKey) && firstKeyPressed == event.isPressing()) {
                    return false;
                }
                // While the key is held, each event that gets here posts another delayed toggle,
                // and a release removes all pending ones. HOME events also record nanosecond
                // timestamps.
                if (firstKeyPressed) {
                    handler.postDelayed(longPressAction, 3000);
                    if (TextUtils.equals(event.id, "HOME")) {
                        homeDownTime = System.nanoTime();
                        lastHomeTime = homeDownTime;
                    }
                } else {
                    handler.removeCallbacks(longPressAction);
                    if (TextUtils.equals(event.id, "HOME")) {
                        lastHomeTime = System.nanoTime();
                    }
                }
                return false;
            }
        };
    }

    /**
     * Lets a settings screen attach its switch so that onChange keeps it checked in step with the
     * setting; passing null detaches it.
     */
    public void setPreference(SwitchPreference preference) {
        modePreference = preference;
    }

    public void bindKeyCombo(String firstKey, String secondKey) {
        gamepadListener = new GamepadEventListener.GamepadEventAdapter() {
            @Override
            public boolean onInputEvent(InputEvent event) {
                if (TextUtils.equals(event.id, firstKey) && firstKeyPressed != event.isPressing()) {
                    firstKeyPressed = event.isPressing();
                } else if (TextUtils.equals(event.id, firstKey) && firstKeyPressed == event.isPressing()) {
                    return false;
                }
                if (TextUtils.equals(event.id, secondKey) && secondKeyPressed != event.isPressing()) {
                    secondKeyPressed = event.isPressing();
                } else if (TextUtils.equals(event.id, secondKey) && secondKeyPressed == event.isPressing()) {
                    return false;
                }

                // Example: pressing the first key and then the second schedules the toggle 3000 ms
                // later; releasing either key before then cancels it.
                if (firstKeyPressed && secondKeyPressed) {
                    handler.postDelayed(longPressAction, 3000);
                } else {
                    handler.removeCallbacks(longPressAction);
                }
                return false;
            }
        };
    }
}
