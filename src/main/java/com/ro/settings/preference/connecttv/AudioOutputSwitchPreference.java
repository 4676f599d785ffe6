/*
 * List preference for picking the audio output from connected HDMI, connected DisplayPort and a
 * fixed default entry. Entries are rebuilt from port connectivity at construction and on each port
 * status callback. That callback first dismisses any open selection dialog, so it is not left
 * showing old choices. Choosing an entry sets the summary and calls switchAudioOutput with one
 * flag for HDMI and one for DisplayPort; the default entry passes false for both. Port changes are
 * listened for only while the preference is attached.
 */
package com.ro.settings.preference.connecttv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ro.settings.R;
import com.ro.settings.trigger.VideoOutputStatusNoticeTrigger;
import com.ro.settings.utils.VideoOutputPortStatusMonitor;

import hdmi.audio.HdmiAudioController;

import java.util.ArrayList;

public class AudioOutputSwitchPreference extends ListPreference implements Preference.OnPreferenceChangeListener, HdmiAudioController {

    /**
     * Localized label of the fallback entry. populateEntries sets it before it is used as the
     * default value or as the summary fallback.
     */
    private String defaultOutputLabel;

    public AudioOutputSwitchPreference(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set preference key and default properties
        setKey(AudioOutputSwitchPreference.class.getSimpleName());

        // Must run before setDefaultValue, because it assigns defaultOutputLabel.
        populateEntries();

        setDialogTitle(getTitle());

        setDefaultValue(defaultOutputLabel);
        setOnPreferenceChangeListener(this);
    }

    private void populateEntries() {
        // Recomputed on each rebuild, so the label follows the current resources.
        defaultOutputLabel = getContext().getResources().getString(R.string.audio_src1_name);

        var entries = new ArrayList<String>();

        // Add available output options based on port connectivity
        if (VideoOutputPortStatusMonitor.getInstance().isHdmiConnected()) {
            entries.add(VideoOutputStatusNoticeTrigger.hdmiLabel);
        }

        if (VideoOutputPortStatusMonitor.getInstance().isDisplayPortConnected()) {
            entries.add(VideoOutputStatusNoticeTrigger.dpLabel);
        }

        // The default entry is always present and always last, so the list is never empty, even
        // with no port connected.
        entries.add(defaultOutputLabel);

        // Convert list to array and apply to ListPreference entries
        var outputLabels = entries.stream().toArray(String[]::new);
        // Entries and values are the same strings, so the persisted value is the visible label
        // itself.
        setEntries(outputLabels);
        setEntryValues(outputLabels);
    }

    // Update summary and start listening for port changes when attached
    @Override
    public void onAttached() {
        super.onAttached();

        // Update summary based on current preference value
        setSummary(getPersistedString(defaultOutputLabel));
        registerListener();
    }

    @Override
    public void onDetached() {
        super.onDetached();
        unregisterListener();
    }

    // Show selected output type and switch audio output
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only String values for this preference's own key are handled; returning true lets
        // ListPreference store the new value.
        if (preference.getKey().equals(getKey()) && newValue instanceof String stringValue) {
            setSummary(stringValue);

            // Switch audio output to HDMI or DisplayPort
            switchAudioOutput(getContext(), VideoOutputStatusNoticeTrigger.hdmiLabel.equals(newValue),
                    VideoOutputStatusNoticeTrigger.dpLabel.equals(newValue));
            return true;
        }
        return false;
    }

    @Override
    public void onStatusChanged(String port, boolean connected) {
        // The open dialog is found through the fragment that displays preference dialogs, looked
        // up by the tag the preference library gives its dialog fragment.
        var fragment = getPreferenceManager().getOnDisplayPreferenceDialogListener();
        if (fragment instanceof PreferenceFragmentCompat dialogPreferenceFragment) {
            var preferenceDialog = dialogPreferenceFragment.getParentFragmentManager()
                    .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
            if (preferenceDialog instanceof DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }
        }

        // Rebuild entries for new port state
        populateEntries();
    }
}
