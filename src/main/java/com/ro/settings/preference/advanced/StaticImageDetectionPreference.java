/*
 * A row, visible only where StaticImageDetector reports that it is available, that calls run() on
 * the detector's shared instance directly from each tap.
 */
package com.ro.settings.preference.advanced;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import detection.StaticImageDetector;

import com.ro.settings.R;

/**
 * A Preference displaying a button for performing static image detection.
 */
public class StaticImageDetectionPreference extends Preference {
    public StaticImageDetectionPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setTitle(R.string.static_image_detection_title);
        setVisible(StaticImageDetector.isAvailable());
    }

    @Override protected void onClick() {
        super.onClick();
        StaticImageDetector.getInstance().run();
    }
}
