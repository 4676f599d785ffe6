/*
 * Quick settings tile that toggles the force landscape setting and shows it as the tile state. A
 * tap that turns the setting on also collapses the notification panel and shows a system alert
 * dialog saying apps need a restart. A tap that turns it off only refreshes the tile.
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

public class ForceLandscapeTileService extends TileService {

    private void showDialog() {
        // The dialog is built on a wrapper so the app theme can be set without changing the
        // service's own context.
        ContextWrapper themedContext = new ContextWrapper(this);
        themedContext.setTheme(R.style.AppTheme_None);

        AlertDialog alertDialog = new AlertDialog.Builder(themedContext)
                .setTitle(R.string.force_landscape)
                .setMessage(R.string.setting_desc_need_restart_app)
                .setNegativeButton(android.R.string.ok, null)
                .create();
        // A service has no activity window to attach to, so the dialog is given the system alert
        // window type before it is shown.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }

    private void updateTile() {
        Tile tile = getQsTile();
        tile.setLabel(getString(R.string.force_landscape));
        tile.setState(SettingKeys.forceLandscape.get() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        BooleanSetting forceLandscape = SettingKeys.forceLandscape;
        forceLandscape.set(!forceLandscape.get());

        updateTile();
        if (forceLandscape.get()) {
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
