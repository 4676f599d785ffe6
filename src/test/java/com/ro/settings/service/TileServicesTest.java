/*
 * Clicks quick-settings tiles and checks that each one flips or cycles its setting and refreshes
 * the tile's state, label and subtitle. Switch tiles toggle a boolean setting. Mode tiles step
 * through a range that wraps, and the size of that range depends on a device property.
 */
package com.ro.settings.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import config.SettingKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class TileServicesTest {

    /**
     * Calls onStartListening before onClick, as the system does while the panel is shown, and
     * returns the tile after the click so that assertions see its refreshed state.
     */
    private static Tile click(TileService tile) {
        tile.onStartListening();
        tile.onClick();
        return tile.getQsTile();
    }

    @Test
    public void switchTilesFlipTheirSettingAndExplainTurningOn() {
        SettingKeys.keepScreenOn.set(false);
        SettingKeys.forceLandscape.set(true);

        Tile keepScreenOn = click(Robolectric.setupService(KeepScreenOnTileService.class));
        assertTrue(SettingKeys.keepScreenOn.get());
        assertEquals(Tile.STATE_ACTIVE, keepScreenOn.getState());
        assertEquals("Keep screen on", keepScreenOn.getLabel());
        // Turning keep-screen-on on also shows a dialog, while turning force-landscape off is
        // checked without one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Tile forceLandscape = click(Robolectric.setupService(ForceLandscapeTileService.class));
        assertEquals(false, SettingKeys.forceLandscape.get());
        assertEquals(Tile.STATE_INACTIVE, forceLandscape.getState());
        assertEquals("Force landscape", forceLandscape.getLabel());
    }

    @Test
    public void modeTilesCycleThroughTheirValues() {
        SettingKeys.controllerStyle.set(1);
        SettingKeys.triggerInputMode.set(2);

        // Two styles on other devices: 1 wraps to 0.
        Tile style = click(Robolectric.setupService(ControllerStyleTileService.class));
        assertEquals(0, (int) SettingKeys.controllerStyle.get());
        assertTrue(SettingKeys.styleZeroEnabled.get());
        assertEquals("Alternative", style.getSubtitle());

        // Three on Q9 devices, the third shown as inactive.
        ShadowSystemProperties.override("ro.vendor.retro.name", "Q9");
        // The style is set back to 1 because the first click left it at 0; on Q9 a single click
        // moves it from 1 to 2.
        SettingKeys.controllerStyle.set(1);
        style = click(Robolectric.setupService(ControllerStyleTileService.class));
        assertEquals(2, (int) SettingKeys.controllerStyle.get());
        assertEquals("External gamepad", style.getSubtitle());
        assertEquals(Tile.STATE_INACTIVE, style.getState());

        // triggerInputMode starts at 2 and a single click gives 0, so this tile wraps after 2.
        Tile trigger = click(Robolectric.setupService(TriggerInputModeTileService.class));
        assertEquals(0, (int) SettingKeys.triggerInputMode.get());
        assertEquals("Trigger input mode", trigger.getLabel());
        assertEquals("Controller", trigger.getSubtitle());
    }
}
