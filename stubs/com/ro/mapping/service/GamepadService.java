// Stand-in for the device's gamepad mapping service, which runs in the system of the device and
// which GamepadManager is the client of; this machine has no gamepad. It keeps the configs, key
// maps, states and values that it is sent, and lets a caller feed it input events.
package com.ro.mapping.service;

import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.base.protocol.RsDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GamepadService {
    /** The app's side: it gets every input and sends back through inject what it does not consume. */
    public interface Client {
        void onInputEvent(InputEvent event);
    }

    private static final GamepadService instance = new GamepadService();

    private Client client;
    private String config;
    private final Map<String, Integer> keyMap = new HashMap<>();
    private final String[] settings = new String[2];
    private boolean controllerEnabled = true;
    private boolean mouseEnabled;
    private boolean fanEnabled;
    private int fanSpeed;
    private final float[] stickScales = {1f, 1f};
    private final float[] stickDeadzones = new float[2];
    private final float[] sensitivities = new float[2];
    private final List<RsDevice> heldDevices = new ArrayList<>();
    private final List<String> forbiddenDeviceNames = new ArrayList<>();
    private final List<InputEvent> injectedEvents = new ArrayList<>();

    public static GamepadService get() {
        return instance;
    }

    public synchronized void setClient(Client client) {
        this.client = client;
    }

    /** An input from the gamepad: the client gets it, or without one it goes on to the system. */
    public void feed(InputEvent event) {
        Client current;
        synchronized (this) {
            current = client;
        }
        if (current != null) {
            current.onInputEvent(event);
        } else {
            inject(event);
        }
    }

    /** Passes an input on to the system. */
    public synchronized void inject(InputEvent event) {
        injectedEvents.add(event);
    }

    public synchronized List<InputEvent> getInjectedEvents() {
        return new ArrayList<>(injectedEvents);
    }

    public synchronized void setConfig(String json) {
        config = json;
    }

    public synchronized String getConfig() {
        return config;
    }

    /** Binds each input id to the code it sends; the ids not named keep theirs. */
    public synchronized void setKeyMap(Map<String, Integer> map) {
        keyMap.putAll(map);
    }

    public synchronized Map<String, Integer> getKeyMap() {
        return new HashMap<>(keyMap);
    }

    public synchronized void applySetting(int slot, String setting) {
        settings[slot] = setting;
    }

    public synchronized void setControllerEnabled(boolean enabled) {
        controllerEnabled = enabled;
    }

    public synchronized boolean isControllerEnabled() {
        return controllerEnabled;
    }

    public synchronized void setMouseEnabled(boolean enabled) {
        mouseEnabled = enabled;
    }

    public synchronized boolean isMouseEnabled() {
        return mouseEnabled;
    }

    public synchronized void setFanEnabled(boolean enabled) {
        fanEnabled = enabled;
    }

    public synchronized boolean isFanEnabled() {
        return fanEnabled;
    }

    public synchronized void setFanSpeed(int speed) {
        fanSpeed = speed;
    }

    public synchronized int getFanSpeed() {
        return fanSpeed;
    }

    public synchronized void setStickScale(int stick, float scale) {
        stickScales[stick] = scale;
    }

    public synchronized float getStickScale(int stick) {
        return stickScales[stick];
    }

    public synchronized void setStickDeadzone(int stick, float deadzone) {
        stickDeadzones[stick] = deadzone;
    }

    public synchronized float getStickDeadzone(int stick) {
        return stickDeadzones[stick];
    }

    public synchronized void setSensitivity(int trigger, float sensitivity) {
        sensitivities[trigger] = sensitivity;
    }

    public synchronized float getSensitivity(int trigger) {
        return sensitivities[trigger];
    }

    /** A device is plugged in and the service holds it. */
    public synchronized void attach(RsDevice device) {
        heldDevices.add(device);
    }

    public synchronized List<RsDevice> getHeldDevices() {
        return new ArrayList<>(heldDevices);
    }

    /** State 1 forbids the named device, 0 releases it. */
    public synchronized void setDeviceState(int state, String name) {
        forbiddenDeviceNames.remove(name);
        if (state == 1) {
            forbiddenDeviceNames.add(name);
        }
    }

    public synchronized List<String> getForbiddenDeviceNames() {
        return new ArrayList<>(forbiddenDeviceNames);
    }
}
