package com.ro.settings.preference.input;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.ro.settings.R;
import com.ro.settings.activity.InputControlActivity;
import com.ro.settings.preference.base.BasePreference;

/**
 * Row that opens the input control screen when clicked.
 */
public class InputControlPreference extends BasePreference {

    public InputControlPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        I0(R.string.fragment_setting_input_control);
    }

    @Override
    protected void X() {
        super.X();

        Context context = p();
        Intent intent = new Intent(context, InputControlActivity.class);
        context.startActivity(intent);
    }
}
