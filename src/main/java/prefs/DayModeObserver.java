package prefs;

import android.content.Context;
import android.net.Uri;

import config.SettingKeys;

import updater.ThemeUpdater;

public class DayModeObserver extends ObserverBase {

    public DayModeObserver(Context context) {
        // Watches three settings, including the mode key shared with NightModeObserver.
        super(context, SettingKeys.DAY_MODE.getKey(), SettingKeys.DAY_MODE_EXTRA.getKey(), SettingKeys.MODE_COMMON.getKey());
    }

    @Override
    public void onSettingUriChanged(Uri uri) {
        // Every watched setting leads to the same reapply, whichever URI changed.
        ThemeUpdater.applyDayMode();
    }

    @Override
    protected void onModeChanged(boolean active) {
        ThemeUpdater.applyDayMode(active);
    }
}
