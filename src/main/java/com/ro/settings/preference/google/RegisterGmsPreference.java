/*
 * A plain preference row that opens GmsRegisterActivity when tapped. Its key and title are set in
 * code after the super constructor, so they override any given in the XML attributes.
 */
package com.ro.settings.preference.google;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.ro.settings.R;
import com.ro.settings.activity.GmsRegisterActivity;
import com.ro.settings.preference.base.BasePreference;

public class RegisterGmsPreference extends BasePreference {

    public RegisterGmsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setKey("RegisterGmsPreference");

        setTitle(R.string.fragment_pref_gsf_register_device);
    }

    @Override
    protected void onClick() {
        // The base click handling runs first, then the activity is started from the preference's
        // own context.
        super.onClick();

        Context context = getContext();
        context.startActivity(new Intent(context, GmsRegisterActivity.class));
    }
}
