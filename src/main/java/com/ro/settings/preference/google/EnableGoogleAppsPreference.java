/*
 * A switch preference that shows and changes whether the Google apps are enabled. Its checked
 * state comes from GmsToggleTask.isAnyEnabled. When the user flips it, persistBoolean starts a
 * GmsToggleTask with the new value and keeps the row disabled from the task's pre-execute step
 * until its post-execute step, so the row can't be toggled again while a toggle is running.
 */
package com.ro.settings.preference.google;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import app.tweaks.GmsToggleTask;

import com.ro.settings.R;
import com.ro.settings.preference.base.BaseSwitchPreference;

public class EnableGoogleAppsPreference extends BaseSwitchPreference {

    public EnableGoogleAppsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateState();
    }

    /**
     * Runs from the constructor. The switch is on whenever GmsToggleTask.isAnyEnabled reports true
     * for this context.
     */
    public void updateState() {
        setTitle(R.string.fragment_pref_gms_enable_google_apps);
        setChecked(GmsToggleTask.isAnyEnabled(getContext()));
    }

    /**
     * Returns true in both branches so the change is accepted. super is not called, so the state
     * lives only in the packages themselves and not in the preference store.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected boolean persistBoolean(boolean isSwitchChecked) {
        // Showing the state the packages already have (as updateState does) toggles nothing.
        if (isSwitchChecked == GmsToggleTask.isAnyEnabled(getContext())) {
            return true;
        }
        new GmsToggleTask(getContext(), false) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                EnableGoogleAppsPreference.this.setEnabled(true);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The row is disabled before the background work starts and re-enabled in
                // onPostExecute once it completes.
                EnableGoogleAppsPreference.this.setEnabled(false);
            }
        }.execute(isSwitchChecked);
        return true;
    }
}
