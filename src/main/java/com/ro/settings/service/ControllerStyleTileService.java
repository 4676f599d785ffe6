/*
 * Quick settings tile that shows the controller style setting and cycles it on each tap. When the
 * tile starts listening, it checks whether the device supports a third, extended mode and loads
 * the matching label array. updateTile reads the stored mode, shows its label as the subtitle and
 * sets the tile state. onClick advances the mode through ControllerStylePreference and then
 * refreshes the tile.
 */
package com.ro.settings.service;

import app.tweaks.DeviceModels;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.preference.input.ControllerStylePreference;

public class ControllerStyleTileService extends TileService {

    /**
     * Empty until onStartListening loads the labels, so before then getModeLabel returns "null"
     * for every mode.
     */
    private String[] labels = new String[0];
    private boolean extendedModes = false;

    private String getModeLabel(int mode) {
        // Only arrays of length 2 or 3 are mapped; any other length, or a mode outside the array,
        // yields the literal string "null".
        if (labels.length == 3) {
            if (mode == 0) {
                return labels[0];
            } else if (mode == 1) {
                return labels[1];
            } else if (mode == 2) {
                return labels[2];
            }
        } else if (labels.length == 2) {
            if (mode == 0) {
                return labels[0];
            } else if (mode == 1) {
                return labels[1];
            }
        }
        return "null";
    }

    private void updateTile() {
        Tile tile = getQsTile();
        int currentMode = SettingKeys.controllerStyle.get();
        tile.setLabel(getString(R.string.setting_controller_style));
        String subLabel = getModeLabel(currentMode);
        tile.setSubtitle(subLabel);
        Log.d("ControllerStyleTileService", "updateTile  currentMode = " + currentMode +"  subLabel = " + subLabel);

        // On extended devices, mode 2 draws the tile inactive; every other mode draws it active.
        if (extendedModes && currentMode == 2) {
            tile.setState(Tile.STATE_INACTIVE);
        } else {
            tile.setState(Tile.STATE_ACTIVE);
        }
        tile.updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        int currentMode = SettingKeys.controllerStyle.get();
        currentMode++;
        // Wraps after the last mode: with extended modes the cycle is 0, 1, 2, 0; otherwise it is
        // 0, 1, 0.
        if (currentMode > (extendedModes ? 2 : 1)) {
            currentMode = 0;
        }
        ControllerStylePreference.setControllerStyle(currentMode);
        updateTile();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        extendedModes = DeviceModels.isQ9Device();
        labels = getApplicationContext().getResources().getStringArray(
                extendedModes ? R.array.pref_change_controller_style_values : R.array.pref_change_controller_style_default_values);
        updateTile();
    }

}
