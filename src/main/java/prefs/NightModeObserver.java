package prefs;

import android.content.Context;
import android.net.Uri;

import config.SettingKeys;

import updater.ThemeUpdater;

public class NightModeObserver extends ObserverBase {

    public NightModeObserver(Context context) {
        // Watches three settings, so changes arrive through onSettingUriChanged rather than
        // onSettingChanged.
        super(context, SettingKeys.NIGHT_MODE.getKey(), SettingKeys.NIGHT_MODE_EXTRA.getKey(), SettingKeys.MODE_COMMON.getKey());
    }

    @Override
    public void onSettingUriChanged(Uri uri) {
        // Any of the watched URIs triggers the same full reapply; the changed URI is not
        // inspected.
        ThemeUpdater.applyNightMode();
    }

    @Override
    protected void onModeChanged(boolean active) {
        ThemeUpdater.applyNightMode(active);
    }
}
