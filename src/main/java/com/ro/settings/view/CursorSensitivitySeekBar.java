/*
 * Sensitivity slider that recolours its value label with a fixed colour on every progress change,
 * after the parent has handled it.
 */
package com.ro.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.ro.mapping.editor2.widget.SensitivitySeekBar;

public class CursorSensitivitySeekBar extends SensitivitySeekBar {
    public CursorSensitivitySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The colour is set after super so it overrides any colour the parent applies there.
        super.onProgressChanged(seekBar, progress, fromUser);
        // The number is a compiled resource id of a colour.
        getValueView().setTextColor(getContext().getColor(2131099877));
    }
}
