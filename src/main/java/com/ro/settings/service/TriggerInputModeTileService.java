/*
 * Quick settings tile that cycles the trigger input mode through 0, 1 and 2 on each tap and shows
 * the current mode's label as the subtitle. Labels load from resources when the tile starts
 * listening, and the tile is always drawn active.
 */
package com.ro.settings.service;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.ro.settings.R;

import config.KeyMapping.IntSetting;
import config.SettingKeys;

public class TriggerInputModeTileService extends TileService {

    private String[] labels = new String[0];

    /**
     * Needs exactly three labels; with any other array length, or a mode outside 0 to 2, the
     * subtitle reads "null".
     */
    private String getModeLabel(int mode) {
        if (labels.length == 3) {
            if (mode == 0) {
                return labels[0];
            } else if (mode == 1) {
                return labels[1];
            } else if (mode == 2) {
                return labels[2];
            }
        }
        return "null";
    }

    private void updateTile() {
        Tile tile = getQsTile();
        int currentMode = SettingKeys.triggerInputMode.get();
        tile.setLabel(getString(R.string.trigger_input_mode));
        tile.setSubtitle(getModeLabel(currentMode));
        tile.setState(Tile.STATE_ACTIVE);
        tile.updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        IntSetting inputMode = SettingKeys.triggerInputMode;
        int currentMode = inputMode.get() + 1;
        // Example: a stored 2 becomes 3, which wraps back to 0.
        if (currentMode >2) {
            currentMode = 0;
        }
        inputMode.set(currentMode);
        updateTile();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        labels = getApplicationContext().getResources().getStringArray(R.array.pref_trigger_input_mode_values);
        updateTile();
    }

}
