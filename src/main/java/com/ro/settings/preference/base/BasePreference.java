/*
 * Plain Preference subclass that only forwards the XML constructor, giving other preferences a
 * common base type to extend.
 */
package com.ro.settings.preference.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

public class BasePreference extends Preference {

    public BasePreference(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
