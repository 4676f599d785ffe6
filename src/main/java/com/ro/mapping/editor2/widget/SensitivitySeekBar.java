package com.ro.mapping.editor2.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An AdvancedSeekBar whose progress stands for a sensitivity in hundredths: progress 15 is 0.15.
 */
public class SensitivitySeekBar extends AdvancedSeekBar {
    public SensitivitySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getSensitivity() {
        return getSeekBar().getProgress() / 100f;
    }

    public void setSensitivity(float sensitivity) {
        // Rounded to whole hundredths: 0.154 becomes 15 and reads back as 0.15.
        getSeekBar().setProgress(Math.round(sensitivity * 100));
    }
}
