/*
 * Quick settings tile that toggles the keep screen on setting and shows it as the tile state. A
 * tap that turns the setting on also collapses the panel and opens an explanatory system alert
 * dialog; a tap that turns it off only refreshes the tile.
 */
package com.ro.settings.service;

import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.ContextWrapper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.view.WindowManager;

import com.ro.settings.R;

import config.KeyMapping.BooleanSetting;
import config.SettingKeys;

public class KeepScreenOnTileService extends TileService {

    private void showDialog() {
        ContextWrapper themedContext = new ContextWrapper(this);
        // The theme is applied to a wrapper rather than to the service context itself.
        themedContext.setTheme(R.style.AppTheme_None);
        AlertDialog alertDialog = new AlertDialog.Builder(themedContext)
                .setTitle(R.string.setting_keep_screen_on_title)
                .setMessage(R.string.setting_keep_screen_on_desc)
                .setNegativeButton(android.R.string.ok, null)
                .create();
        // A service has no activity window, so the dialog needs the system alert window type
        // before it can be shown.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }

    private void updateTile() {
        Tile tile = getQsTile();
        tile.setLabel(getString(R.string.setting_keep_screen_on_title));
        tile.setState(SettingKeys.keepScreenOn.get() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        BooleanSetting keepScreenOn = SettingKeys.keepScreenOn;
        keepScreenOn.set(!keepScreenOn.get());

        updateTile();

        // The setting is read back after the write, so whether the dialog appears follows the
        // stored value.
        if (keepScreenOn.get()) {
            getSystemService(StatusBarManager.class).collapsePanels();
            showDialog();
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        updateTile();
    }
}
