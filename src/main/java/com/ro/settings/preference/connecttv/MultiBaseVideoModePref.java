/*
 * Abstract video mode picker built on BaseVideoModePref. It stores the chosen entry index in
 * default shared preferences and turns a new choice into vendor DisplayPort system properties. An
 * entry counts as portrait when its text contains the no-argument refresh rate label. The panel
 * orientation is rewritten only when a choice moves between portrait and non-portrait.
 */
package com.ro.settings.preference.connecttv;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.ro.settings.R;

import java.util.HashMap;
import java.util.Map;

public abstract class MultiBaseVideoModePref extends BaseVideoModePref {

    // Mapping of resolution label to its width and height
    private final Map<String, Pair<Integer, Integer>> resolutions;

    public MultiBaseVideoModePref(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built after super returns, so the base constructor's calls to initOptions and
        // refreshSummary cannot use it.
        resolutions = buildResolutionMap(context);
        // The portrait flag follows the stored choice, so leaving portrait after reopening resets
        // the orientation.
        int selectedIndex = getSelectedIndex();
        // A stored index past the end, such as 5 with four entries, gives portrait false instead
        // of an exception.
        portrait = selectedIndex < entries.length && entries[selectedIndex].contains(getRefreshRateLabel());
    }

    private Map<String, Pair<Integer, Integer>> buildResolutionMap(Context context) {
        var map = new HashMap<String, Pair<Integer, Integer>>();

        map.put(context.getString(R.string.video_mode_int_4k), Pair.create(3840, 2160));
        map.put(context.getString(R.string.video_mode_int_2k), Pair.create(2560, 1440));
        map.put(context.getString(R.string.video_mode_int_2_5k), Pair.create(2560, 1440));
        // Fallback key for entries missing from the map; unlike the localized keys above, it is a
        // literal.
        map.put("1080P", Pair.create(1920, 1080));

        return map;
    }

    @Override
    protected final int getSelectedIndex() {
        // Defaults to 0, the first entry, when no index has been stored.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(getKey(), 0);
    }

    @Override
    protected void refreshSummary() {
        int selectedIndex = getSelectedIndex();

        if (selectedIndex < entries.length) {
            setSummary(entries[selectedIndex]);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        boolean wasPortrait = portrait;
        // Updated before the index check, so picking the current entry again can still flip the
        // orientation.
        portrait = entries[which].contains(getRefreshRateLabel());

        if (getSelectedIndex() != which) {
            // Update DP port selection
            SystemProperties.set("persist.vendor.dp.select", String.valueOf(which == 0 ? 0 : 1));

            // Resolution and refresh rate are only set for entries after the first
            if (which > 0) {
                // The lookup uses the full entry text, so only an entry that exactly equals a
                // resolution label hits. Any other entry, such as one with a refresh rate
                // appended, uses 1080P.
                var resolution = resolutions.get(entries[which]);
                if (resolution == null) {
                    resolution = resolutions.get("1080P");
                }

                SystemProperties.set("persist.vendor.dp.hdisplay", String.valueOf(resolution.first));
                SystemProperties.set("persist.vendor.dp.vdisplay", String.valueOf(resolution.second));

                // A portrait entry with no Hz text takes its rate from getRefreshRateLabel(which).
                // For example, '1080P (60Hz)' gives fps '60', the text between '(' and 'Hz'.
                String refreshRateText = (portrait && !entries[which].contains("Hz")) ?
                        getRefreshRateLabel(which) : entries[which];

                String fps = refreshRateText.substring(
                        refreshRateText.indexOf("(") + 1,
                        refreshRateText.indexOf("Hz")
                );

                SystemProperties.set("persist.vendor.dp.fps", fps);
            }

            // Stored as an Integer, so persistValue uses putInt, matching the getInt in
            // getSelectedIndex.
            persistValue(which);
            refreshSummary();
            dialog.dismiss();
        }

        // Orientation is written only when the portrait flag actually flips.
        if (portrait != wasPortrait) {
            setOrientation(portrait);
        }
    }
}
