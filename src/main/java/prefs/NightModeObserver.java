/*
 * Does the same job as the day-mode observer for the multi-colour LED theme: changes to the RGB
 * settings or the shared brightness reapply it, and mode switches pass the active flag.
 */
package prefs;

import android.content.Context;
import android.net.Uri;

import config.SettingKeys;

import app.led.ThemeUpdater;

public class NightModeObserver extends ObserverBase {

    public NightModeObserver(Context context) {
        super(context, SettingKeys.RGB_LED.getKey(), SettingKeys.RGB_COLORSET.getKey(), SettingKeys.COLOR_BRIGHTNESS.getKey());
    }

    @Override
    public void onSettingUriChanged(Uri uri) {
        ThemeUpdater.applyMultiLeds();
    }

    @Override
    protected void onModeChanged(boolean active) {
        ThemeUpdater.applyMultiLeds(active);
    }
}
