/*
 * Lists video output modes for a display-output preference. It is shown only when DisplayUtils
 * reports output support and DeviceModels.isAynThorLite() is false. initOptions loads the mode
 * names into entries and then, except on two model checks, renames one label. getRefreshRateLabel
 * rereads the raw array, so the labels it returns ignore that renaming.
 */
package com.elrotec.settings.preference.connecttv;

import android.content.Context;
import android.util.AttributeSet;

import app.tweaks.DeviceModels;

import com.ro.settings.preference.connecttv.MultiBaseVideoModePref;

import display.DisplayUtils;

public class MultiVideoOutputModePreference extends MultiBaseVideoModePref {

    /**
     * Set by initOptions and reread by getRefreshRateLabel.
     */
    private int modeArrayRes;

    public MultiVideoOutputModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVisible(DisplayUtils.isOutputSupported()
                && !DeviceModels.isAynThorLite());
    }

    private void localizeModeNames() {
        if (DeviceModels.isAynThor()
                || DeviceModels.isOdin3()) {
            return;
        }

        String displaySize = getContext().getString(2131755355);
        String doubleDisplayedSize = getContext().getString(2131755356);

        // Every entry equal to the first string is replaced, not only the first match; all other
        // entries keep their text.
        for (int i = 0; i < entries.length; i++) {
            if (displaySize.equals(entries[i])) {
                entries[i] = doubleDisplayedSize;
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return 2131755562;
    }

    @Override
    protected void initOptions() {
        modeArrayRes = 2130903053;

        entries = getContext().getResources().getStringArray(modeArrayRes);

        // Renaming must follow the load, since it edits the freshly read entries in place.
        localizeModeNames();
    }

    @Override
    protected String getRefreshRateLabel(int... modeIds) {
        // Reads from a fresh array, so the result is the original label even where
        // localizeModeNames renamed it; with no id or one outside the array it falls back to
        // "Portrait".
        String[] modes = getContext().getResources().getStringArray(modeArrayRes);
        if (modeIds.length > 0 && modeIds[0] < modes.length) {
            return modes[modeIds[0]];
        }

        return "Portrait";
    }
}
