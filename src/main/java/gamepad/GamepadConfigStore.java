package gamepad;

import android.app.AlertDialog;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import androidx.preference.SwitchPreference;

import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.sdk.config.StandardGamepadToMouseConfig;
import com.ro.settings.trigger.SetGlobalGamepadToMouseTrigger;

import config.SettingKeys;
import input.GamepadEventListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The mouse mode's gamepad config, saved in a file, and its shortcut: the store runs the trigger
 * that toggles mouse mode when the shortcut keys are held, and lends the keys to the preference
 * that records a new shortcut.
 */
public final class GamepadConfigStore {
    private static final String TAG = "GamepadConfigStore";

    /**
     * The file of the saved config; set by init.
     */
    public static String configPath;

    /**
     * Null until init; release checks for that, but getInstance returns it as it is.
     */
    private static GamepadConfigStore instance;
    /** Saved but not yet written. */
    private static GamepadConfig pending;
    private static AlertDialog dialog;
    private static GamepadEventListener eventListener;

    /** Hands the keys to the event listener while a shortcut is recorded. */
    private static final GamepadEventListener keyListener = new GamepadEventListener.GamepadEventAdapter() {
        @Override
        public boolean onInputEvent(InputEvent event) throws RemoteException {
            // Read into a local once, so a clear on another thread between the check and the call
            // cannot make it null.
            GamepadEventListener listener = eventListener;
            // Without a listener, the event is reported as not handled.
            return listener != null && listener.onInputEvent(event);
        }
    };

    private final SetGlobalGamepadToMouseTrigger shortcutTrigger;

    private GamepadConfigStore(Context context) {
        shortcutTrigger = new SetGlobalGamepadToMouseTrigger(context);
    }

    public static void init(Context context) {
        // Null until init, and a load with nothing pending, or a flush, before then fails on the
        // null path.
        configPath = new File(context.getFilesDir(), "gamepad_config.json").getPath();
        instance = new GamepadConfigStore(context);
        // The shortcut is listened for from the moment init runs.
        instance.shortcutTrigger.start();
    }

    public static GamepadConfigStore getInstance() {
        return instance;
    }

    /**
     * The config saved last; the standard one while none is.
     */
    public static synchronized GamepadConfig load() {
        // An unwritten save wins over the file, so readers see it before the flush.
        if (pending != null) {
            return pending;
        }
        File file = new File(configPath);
        if (file.exists()) {
            try {
                return GamepadConfig.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // An unreadable file falls back to the standard config below.
                Log.w(TAG, "Cannot read " + configPath, e);
            }
        }
        // A new object each time, which is not kept; it reaches the file only if it is saved.
        return new StandardGamepadToMouseConfig();
    }

    /**
     * Takes effect at once while mouse mode is on, and is written by the next flush.
     */
    public static void save(Context context, GamepadConfig config) {
        save(context, config, false);
    }

    public static void save(Context context, GamepadConfig config, boolean writeNow) {
        // Only the field write is locked; the gamepad call below runs outside the lock.
        synchronized (GamepadConfigStore.class) {
            pending = config;
        }
        // With mouse mode off, the config is only kept pending.
        if (SettingKeys.MOUSE_MODE_ENABLED.get()) {
            GamepadManager.getInstance().setConfig(config);
        }
        if (writeNow) {
            // The flush writes whatever is pending by then, which may be a later save from another
            // thread.
            flush();
        }
    }

    public static synchronized void flush() {
        if (pending == null) {
            return;
        }
        // FileWriter truncates the file and writes in the platform charset, UTF-8 on Android,
        // which load reads back.
        try (FileWriter writer = new FileWriter(configPath)) {
            writer.write(pending.toJson());
            // Cleared only after a successful write, so a failed write keeps the config for the
            // next flush.
            pending = null;
        } catch (IOException e) {
            Log.w(TAG, "Cannot write " + configPath, e);
        }
    }

    /**
     * Ends a shortcut recording: its dialog is dismissed and its listener removed.
     */
    public static void stopAll() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Runs even without a dialog, so the key listener is always taken off the gamepad.
        clearEventListener();
    }

    /**
     * Lets go of the settings screen: its mouse mode switch and recording dialog.
     */
    public static void release() {
        if (instance != null) {
            // The switch is dropped, so the trigger holds no preference of a screen that has gone.
            instance.shortcutTrigger.setPreference(null);
        }
        dialog = null;
    }

    public static GamepadEventListener getKeyListener() {
        return keyListener;
    }

    public static void setDialog(AlertDialog recordingDialog) {
        dialog = recordingDialog;
    }

    public static void setEventListener(GamepadEventListener listener) {
        eventListener = listener;
    }

    public static void clearEventListener() {
        eventListener = null;
        // setEventListener does not register keyListener with the gamepad; whoever records a
        // shortcut adds it, from getKeyListener.
        GamepadManager.getInstance().removeListener(keyListener);
    }

    /**
     * The switch that shows mouse mode; the shortcut turns it along.
     */
    public void setMouseModeSwitch(SwitchPreference mouseModeSwitch) {
        shortcutTrigger.setPreference(mouseModeSwitch);
    }

    /**
     * Stops the shortcut while a new one is recorded, so holding keys does not toggle mouse mode.
     */
    public void suspend() {
        shortcutTrigger.stop();
    }

    public void resume() {
        shortcutTrigger.start();
    }

    /**
     * Listens for the shortcut keys stored last.
     */
    public void reloadShortcut() {
        shortcutTrigger.reload();
    }
}
