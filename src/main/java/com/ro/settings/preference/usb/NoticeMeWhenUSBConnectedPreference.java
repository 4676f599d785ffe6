/*
 * A switch for the USB connection reminder, whose state lives in USB_CONNECT_NOTICE. The key is
 * set to that setting's key, yet the value is never written through the preference's own storage.
 */
package com.ro.settings.preference.usb;

import android.content.Context;
import android.util.AttributeSet;

import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.preference.base.BaseSwitchPreference;

public class NoticeMeWhenUSBConnectedPreference extends BaseSwitchPreference {

    public NoticeMeWhenUSBConnectedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKey(SettingKeys.USB_CONNECT_NOTICE.getKey());
        initPreference();
    }

    public void initPreference() {
        setTitle(R.string.remind_connect_usb_dev_name);
        setChecked(SettingKeys.USB_CONNECT_NOTICE.get());
    }

    /**
     * Writes the new state straight to USB_CONNECT_NOTICE and reports it as persisted.
     */
    @Override
    protected boolean persistBoolean(boolean value) {
        SettingKeys.USB_CONNECT_NOTICE.set(value);
        return true;
    }
}
