package gamepad;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.service.GamepadService;

import input.GamepadEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's client of the device's gamepad service. It sends the service configs, key maps, modes
 * and values, and hands each gamepad input to the listeners added for its id, the latest added
 * first; an input that no listener consumes goes on to the system.
 */
public final class GamepadManager {
    /**
     * Set only here and in start; the setters below need start to have run first, since service is
     * null before it.
     */
    private static final String TAG = "GamepadManager";
    private static final GamepadManager instance = new GamepadManager();

    /**
     * Called once the gamepad service is ready.
     */
    public interface Callback {
        void onReady();
    }

    /**
     * Insertion order is the order of adding; dispatch walks it from the end, so the latest added
     * listener is asked first.
     */
    private final Map<GamepadEventListener, Set<String>> listeners = new LinkedHashMap<>();
    /**
     * Actions from whenReady that arrive before the service connects; start runs them once and
     * empties the list.
     */
    private final List<Callback> pending = new ArrayList<>();
    private Callback callback;
    private GamepadService service;

    public static GamepadManager getInstance() {
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void init(Context context) {
        start();
    }

    /**
     * Connects to the service, if not yet done, and then calls the ready callback and the actions
     * waiting for it.
     */
    public void start() {
        List<Callback> ready;
        synchronized (this) {
            // Only the first call connects; later calls return without calling the callback or any
            // action again.
            if (service != null) {
                return;
            }
            service = GamepadService.get();
            service.setClient(this::dispatch);
            // The queue is copied and run after the lock is released, so no callback runs while
            // the lock is held.
            ready = new ArrayList<>(pending);
            pending.clear();
        }
        if (callback != null) {
            callback.onReady();
        }
        for (Callback action : ready) {
            action.onReady();
        }
    }

    /**
     * Runs the action now if the service is ready, else once it is.
     */
    public void whenReady(Callback action) {
        synchronized (this) {
            if (service == null) {
                pending.add(action);
                return;
            }
        }
        action.onReady();
    }

    /**
     * Adding a listener again replaces its ids.
     */
    public synchronized void addListener(GamepadEventListener listener, String[] ids) {
        // Removing first moves a re-added listener to the end, so it is asked first again; a plain
        // put would keep its old place.
        listeners.remove(listener);
        // The ids are copied into a set: duplicates collapse, later changes to the array have no
        // effect, and an empty array gets no inputs.
        listeners.put(listener, new HashSet<>(Arrays.asList(ids)));
    }

    public synchronized void removeListener(GamepadEventListener listener) {
        listeners.remove(listener);
    }

    private void dispatch(InputEvent event) {
        List<Map.Entry<GamepadEventListener, Set<String>>> targets;
        synchronized (this) {
            // A snapshot, so listeners added or removed during dispatch do not change this input,
            // and listeners run without the lock.
            targets = new ArrayList<>(listeners.entrySet());
        }
        for (int i = targets.size() - 1; i >= 0; i--) {
            if (!targets.get(i).getValue().contains(event.id)) {
                continue;
            }
            try {
                if (targets.get(i).getKey().onInputEvent(event)) {
                    return;
                }
            } catch (RemoteException e) {
                Log.w(TAG, "Listener failed on " + event.id, e);
            }
        }
        // Reached only when no listener consumed the input.
        service.inject(event);
    }

    public void setConfig(GamepadConfig config) {
        service.setConfig(config.toJson());
    }

    /**
     * Binds each input id to the key code it sends.
     */
    public void setKeyMap(Map<String, Integer> keyMap) {
        service.setKeyMap(keyMap);
    }

    /**
     * Applies a saved gamepad setting to slot 0 or 1.
     */
    public void applySetting(int slot, String setting) {
        service.applySetting(slot, setting);
    }

    public void setControllerEnabled(boolean enabled) {
        service.setControllerEnabled(enabled);
    }

    public void setMouseEnabled(boolean enabled) {
        service.setMouseEnabled(enabled);
    }

    /**
     * The fan that the gamepad's controller drives.
     */
    public void setFanEnabled(boolean enabled) {
        service.setFanEnabled(enabled);
    }

    public void setFanSpeed(int speed) {
        service.setFanSpeed(speed);
    }

    /**
     * Stick 0 is the left stick, 1 the right one.
     */
    public void setStickScale(int stick, float scale) {
        service.setStickScale(stick, scale);
    }

    public void setStickDeadzone(int stick, float deadzone) {
        service.setStickDeadzone(stick, deadzone);
    }

    public float getStickDeadzone(int stick) {
        return service.getStickDeadzone(stick);
    }

    /**
     * The dead zone of analog trigger 0 (L2) or 1 (R2).
     */
    public void setSensitivity(int trigger, float sensitivity) {
        service.setSensitivity(trigger, sensitivity);
    }

    public List<String> getForbiddenDeviceNames() throws RemoteException {
        return service.getForbiddenDeviceNames();
    }

    /**
     * The devices that the service holds, as a JSON list of RsDevice.
     */
    public String getHoldDevicesNameJson() throws RemoteException {
        // Whatever getHeldDevices returns is serialised as it is, with a new Gson on each call.
        return new Gson().toJson(service.getHeldDevices());
    }

    /**
     * State 1 forbids the named device, 0 releases it.
     */
    public void setDeviceState(int state, String name) throws RemoteException {
        service.setDeviceState(state, name);
    }
}
