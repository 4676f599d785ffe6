/*
 * Reapplies the single-colour LED theme whenever any of three watched settings changes, and passes
 * the active flag when onModeChanged reports a new state.
 */
package prefs;

import android.content.Context;
import android.net.Uri;

import config.SettingKeys;

import app.led.ThemeUpdater;

public class DayModeObserver extends ObserverBase {

    public DayModeObserver(Context context) {
        // Watches three settings, including the brightness key shared with NightModeObserver.
        super(context, SettingKeys.ONE_COLOR.getKey(), SettingKeys.SEPARATE_COLORS.getKey(), SettingKeys.COLOR_BRIGHTNESS.getKey());
    }

    @Override
    public void onSettingUriChanged(Uri uri) {
        // The URI is ignored, so every change redoes the full apply.
        ThemeUpdater.applySimpleLeds();
    }

    @Override
    protected void onModeChanged(boolean active) {
        ThemeUpdater.applySimpleLeds(active);
    }
}
