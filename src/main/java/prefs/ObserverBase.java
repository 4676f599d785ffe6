package prefs;

import android.content.Context;

import settings.SettingObserver;

/**
 * Base of the LED mode observers: a setting observer over the settings of one mode.
 */
public abstract class ObserverBase extends SettingObserver {

    /**
     * settingNames are handed to SettingObserver as they are; a subclass names its mode's
     * settings.
     */
    protected ObserverBase(Context context, String... settingNames) {
        super(context, settingNames);
    }

    /**
     * Applies the mode; true applies its default enable flags and leaves the colours as they are.
     */
    protected abstract void onModeChanged(boolean active);
}
