// Stand-in for the device maker's mapping SDK (com.ro.mapping.base.config.GamepadConfig), which
// this machine cannot have: a gamepad mapping, its key and stick bindings, written as JSON.
package com.ro.mapping.base.config;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GamepadConfig {
    public List<JoystickConfig> joystickConfigs = new ArrayList<>();
    public List<KeyConfig> keyConfigs = new ArrayList<>();

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static GamepadConfig fromJson(String json) {
        return new Gson().fromJson(json, GamepadConfig.class);
    }
}
