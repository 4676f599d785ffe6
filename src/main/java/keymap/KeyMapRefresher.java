package keymap;

import config.SettingKeys;
import gamepad.GamepadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the gamepad's key map from the key settings and sends it through GamepadManager. The
 * primary action sits on A and the secondary one on B; the mode switch swaps the two buttons.
 */
public final class KeyMapRefresher {
    public static void refresh() {
        // Sends two separate maps, primary first, then secondary.
        refreshPrimaryKeyMap();
        refreshSecondaryKeyMap();
    }

    /**
     * The primary action button and M1/M2.
     */
    public static void refreshPrimaryKeyMap() {
        Map<String, Integer> keyMap = new HashMap<>();
        // With the mode switch on, the primary action goes to B and the secondary one to A.
        keyMap.put(SettingKeys.modeSwitch.get() ? "B" : "A", SettingKeys.PRIMARY_ACTION.get());
        keyMap.put("M1", SettingKeys.m1Key.get());
        keyMap.put("M2", SettingKeys.m2Key.get());
        // Each refresh sends only its own keys, never the other half of the map.
        GamepadManager.getInstance().setKeyMap(keyMap);
    }

    /**
     * The secondary action button and SELECT, START, HOME and BACK.
     */
    public static void refreshSecondaryKeyMap() {
        Map<String, Integer> keyMap = new HashMap<>();
        // The mirror of the primary map: A when the switch is on, else B.
        keyMap.put(SettingKeys.modeSwitch.get() ? "A" : "B", SettingKeys.SECONDARY_ACTION.get());
        keyMap.put("SELECT", SettingKeys.selectKey.get());
        keyMap.put("START", SettingKeys.startKey.get());
        keyMap.put("HOME", SettingKeys.homeKey.get());
        keyMap.put("BACK", SettingKeys.backKey.get());
        GamepadManager.getInstance().setKeyMap(keyMap);
    }

    /**
     * Sends the default key map; the stored key settings are kept, and the next refresh sends
     * them again.
     */
    public static void reset() {
        Map<String, Integer> keyMap = new HashMap<>();
        // Ignores the mode switch: the primary default sits on A and the secondary one on B, as
        // with the switch off.
        keyMap.put("A", SettingKeys.PRIMARY_ACTION.getDefaultValue());
        keyMap.put("B", SettingKeys.SECONDARY_ACTION.getDefaultValue());
        keyMap.put("M1", SettingKeys.m1Key.getDefaultValue());
        keyMap.put("M2", SettingKeys.m2Key.getDefaultValue());
        keyMap.put("SELECT", SettingKeys.selectKey.getDefaultValue());
        keyMap.put("START", SettingKeys.startKey.getDefaultValue());
        keyMap.put("HOME", SettingKeys.homeKey.getDefaultValue());
        keyMap.put("BACK", SettingKeys.backKey.getDefaultValue());
        GamepadManager.getInstance().setKeyMap(keyMap);
    }
}
