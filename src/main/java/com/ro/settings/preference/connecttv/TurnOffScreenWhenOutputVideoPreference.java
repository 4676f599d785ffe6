/*
 * Themed switch backed only by the turnOffScreenWhenOutputVideo system setting. It reads the
 * setting at construction. While attached, it observes that setting's URI for all users and
 * re-reads it on each change. Toggling writes the setting and skips shared preferences.
 */
package com.ro.settings.preference.connecttv;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.ro.settings.R;
import com.ro.settings.preference.base.BaseSwitchPreference;

import config.SettingKeys;

public class TurnOffScreenWhenOutputVideoPreference extends BaseSwitchPreference {

    /**
     * new Handler() binds to the looper of the thread that creates the preference, so change
     * callbacks run on that thread, and that thread must have a looper.
     */
    private final ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshState();
        }
    };

    public TurnOffScreenWhenOutputVideoPreference(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        setKey(SettingKeys.turnOffScreenWhenOutputVideo.getKey());
        refreshState();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor(
                SettingKeys.turnOffScreenWhenOutputVideo.getKey()), true, observer, UserHandle.USER_ALL);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    public void refreshState() {
        // The title is set here as well as the state, so each refresh also reapplies the title.
        setTitle(R.string.turn_off_screen_when_video_output_title);
        setChecked(SettingKeys.turnOffScreenWhenOutputVideo.get());
    }

    @Override
    protected boolean persistBoolean(boolean newValue) {
        SettingKeys.turnOffScreenWhenOutputVideo.set(newValue);
        // Returning true reports the write as done; the value is not stored in shared preferences.
        return true;
    }
}
