/*
 * A preference row that opens an InputDeviceDialog when tapped. It is shown only when the system
 * property persist.sys.is.display.input.list is true. An unset property counts as false, so by
 * default the row stays hidden.
 */
package com.ro.settings.preference.input;

import android.content.Context;
import android.os.SystemProperties;
import android.util.AttributeSet;

import app.keylayout.InputDeviceDialog;

import com.ro.settings.preference.base.BasePreference;

public class InputDeviceListPreference extends BasePreference {

    public InputDeviceListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisible(SystemProperties.getBoolean("persist.sys.is.display.input.list",false));
    }

    @Override
    protected void onClick() {
        super.onClick();
        new InputDeviceDialog(getContext()).show();
    }
}
