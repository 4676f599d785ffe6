/*
 * Lets the user pick a dock gamepad type, stored as a digit string in a persistent system
 * property. fillGamepadTypes builds an ordered map from display labels to stored values. onClick
 * turns the map's keys into the dialog items and finds which item matches the current property. A
 * tap writes the mapped value and shows a toast.
 */
package com.elrotec.settings.preference.input;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.preference.Preference;

import java.util.LinkedHashMap;
import java.util.Map;

public class DockHandlePreference extends Preference {

    /**
     * Written by matchGamepadEntry and returned by findSelectedIndex. It keeps its last value
     * between clicks, so when the property matches no entry, the previous selection is returned (0
     * at first).
     */
    private int selectedIndex;
    private Map<String, String> gamepadTypes;

    public DockHandlePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTitle(2131755489);
        fillGamepadTypes();
    }

    private int findSelectedIndex(String gamepadType, String[] keys) {
        gamepadTypes.entrySet().forEach(e -> matchGamepadEntry(gamepadType, keys, e));

        return selectedIndex;
    }

    private void fillGamepadTypes() {
        // LinkedHashMap keeps insertion order, so the keys array lists Port1 to Port4 at indexes 0
        // to 3 and the last label at index 4.
        gamepadTypes = new LinkedHashMap<>();

        gamepadTypes.put("Port1 Gamepad", "1");
        gamepadTypes.put("Port2 Gamepad", "2");
        gamepadTypes.put("Port3 Gamepad", "3");
        gamepadTypes.put("Port4 Gamepad", "4");
        gamepadTypes.put(getContext().getString(2131755265), "0");
    }

    private void matchGamepadEntry(String gamepadType, String[] keys, Map.Entry<String, String> e) {
        if (e.getValue().equals(gamepadType)) {
            for (int i = 0; i < keys.length; i++) {
                if (TextUtils.equals(keys[i], e.getKey())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    private void saveGamepadType(String[] typeKeys, int which) {
        // No dismiss call is made, so the list stays open after a tap.
        String gamepadType = typeKeys[which];
        SystemProperties.set("persist.dock.gamepad.type", gamepadTypes.get(gamepadType));

        Toast.makeText(getContext(), 2131755115, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onClick() {
        super.onClick();

        String[] typeKeys = gamepadTypes.keySet().toArray(new String[0]);
        int selectedIndex = findSelectedIndex(
                SystemProperties.get("persist.dock.gamepad.type", "1"), typeKeys);

        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(typeKeys, selectedIndex, (dialog, which) -> saveGamepadType(typeKeys, which))
                .setNegativeButton(2131755336, null)
                .show();
    }
}
