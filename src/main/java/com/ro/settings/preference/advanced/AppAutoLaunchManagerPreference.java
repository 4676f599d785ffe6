/*
 * A settings row with a fixed title and summary that opens AppAutoLaunchManagerActivity on every
 * tap. It keeps no state and asks for no confirmation.
 */
package com.ro.settings.preference.advanced;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.ro.settings.R;
import com.ro.settings.activity.AppAutoLaunchManagerActivity;

public class AppAutoLaunchManagerPreference extends Preference {

    public AppAutoLaunchManagerPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setTitle(R.string.security_privacy_app_auto_start_title);
        setSummary(R.string.security_privacy_app_auto_start_summary);
    }

    @Override protected void onClick() {
        // The base click handling runs before the activity is started.
        super.onClick();
        getContext().startActivity(new Intent(getContext(), AppAutoLaunchManagerActivity.class));
    }
}
