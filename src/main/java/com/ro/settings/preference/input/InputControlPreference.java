/*
 * A preference row with its title taken from resources. On tap it opens InputControlActivity from
 * the preference's own context, after the base click handling has run.
 */
package com.ro.settings.preference.input;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.ro.settings.R;
import com.ro.settings.activity.InputControlActivity;
import com.ro.settings.preference.base.BasePreference;

public class InputControlPreference extends BasePreference {

    public InputControlPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(R.string.fragment_setting_input_control);
    }

    @Override
    protected void onClick() {
        super.onClick();

        Context context = getContext();
        context.startActivity(new Intent(context, InputControlActivity.class));
    }
}
