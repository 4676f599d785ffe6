/*
 * A settings row with a title from a string resource that starts DisablePackageActivity on every
 * tap. It keeps no state and asks for no confirmation.
 */
package com.ro.settings.preference.advanced;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.ro.settings.R;
import com.ro.settings.activity.DisablePackageActivity;
import com.ro.settings.preference.base.BasePreference;

/**
 * A {@link BasePreference} displaying a transition to start {@link DisablePackageActivity}.
 */
public class DisablePackagePreference extends BasePreference {
    public DisablePackagePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setTitle(R.string.disable_package_title);
    }

    @Override protected void onClick() {
        // The base click handling runs before the activity is started.
        super.onClick();
        getContext().startActivity(new Intent(getContext(), DisablePackageActivity.class));
    }
}
