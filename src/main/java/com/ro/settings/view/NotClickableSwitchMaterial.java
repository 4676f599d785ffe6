/*
 * Material switch that ignores touches; returning false from dispatchTouchEvent without calling
 * super means only code can change it.
 */
package com.ro.settings.view;

import com.google.android.material.switchmaterial.SwitchMaterial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NotClickableSwitchMaterial extends SwitchMaterial {

    public NotClickableSwitchMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

}
