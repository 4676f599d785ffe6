/*
 * SeekBarPreference subclass that adds no behaviour; its one constructor passes the context and
 * XML attributes straight to the parent.
 */
package com.ro.settings.preference.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.SeekBarPreference;

public class BaseSeekBarPreference extends SeekBarPreference {

    public BaseSeekBarPreference(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
