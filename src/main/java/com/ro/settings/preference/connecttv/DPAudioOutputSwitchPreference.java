/*
 * Switch, visible on one device model, that turns audio on or off for the video port saved under
 * connect_switch_audio_output_type; the saved port defaults to the DisplayPort label. Toggling the
 * switch and refreshFromPreferences apply the saved port directly. Port status callbacks arrive
 * only while attached. They update the saved port, turning the old port's audio off before
 * enabling the new one after a delay.
 */
package com.ro.settings.preference.connecttv;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.ro.settings.R;
import com.ro.settings.trigger.VideoOutputStatusNoticeTrigger;
import com.ro.settings.utils.VideoOutputPortStatusMonitor;

import hdmi.audio.HdmiAudioController;
import threading.MainHandler;
import app.tweaks.DeviceModels;

public class DPAudioOutputSwitchPreference extends SwitchPreference implements HdmiAudioController {

    // Preference key
    private static final String CLASS_SIMPLE_NAME = DPAudioOutputSwitchPreference.class.getSimpleName();

    public DPAudioOutputSwitchPreference(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisible(DeviceModels.isQ9Device());

        setKey(CLASS_SIMPLE_NAME);
        // Default true matches the fallback in refreshFromPreferences, so an unset switch counts
        // as enabled.
        setDefaultValue(true);
        setTitle(R.string.connect_title_audio_output1);
        setSummary(R.string.connect_summary_audio_output1);
    }

    /**
     * This constructor sets no key, title, summary or visibility; only the attribute constructor
     * configures those.
     */
    public DPAudioOutputSwitchPreference(@NonNull Context context) {
        super(context);
    }

    @NonNull
    private String getSavedOutputType(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("connect_switch_audio_output_type", VideoOutputStatusNoticeTrigger.dpLabel);
    }

    private void applyOutputIfEnabled(String outputType, boolean state) {
        // Used by the delayed post. The port is enabled only if it is connected and the switch is
        // still on when the post runs, so a disconnect event always turns that port's audio off.
        applyOutput(outputType, state && isChecked());
    }

    private void applyOutputDeferred(String outputType) {
        // Used for the fallback port. Its audio follows only the switch state, read when the
        // delayed post runs.
        applyOutput(outputType, isChecked());
    }

    // Activate or deactivate the selected audio output device
    private void applyOutput(String outputType, boolean enabled) {
        // The two checks are independent and need an exact label match, so a label that matches
        // neither does nothing.
        if (VideoOutputStatusNoticeTrigger.hdmiLabel.equals(outputType)) {
            setHdmiAudioEnabled(getContext(), enabled);
        }

        if (VideoOutputStatusNoticeTrigger.dpLabel.equals(outputType)) {
            setDpAudioEnabled(enabled);
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerListener();
    }

    @Override
    public void onDetached() {
        super.onDetached();
        unregisterListener();
    }

    @Override
    public final void onStatusChanged(String targetVideoOutput, boolean connected) {
        // Example: DP is saved and HDMI connects; DP audio goes off at once, HDMI is enabled 500
        // ms later if the switch is on, and HDMI is saved. Example: DP is saved and DP disconnects
        // while HDMI stays connected; DP is turned off, HDMI follows the switch after 500 ms, and
        // HDMI is saved.
        String lastOutput = getSavedOutputType(getContext());
        boolean shouldResetLastOutput = false;
        boolean switchRequiredReset = false;

        // If output type changed and it's being connected, reset previous output first
        if (!targetVideoOutput.equals(lastOutput) && connected) {
            shouldResetLastOutput = true;
            applyOutput(lastOutput, false);
        }

        // Apply new output after a delay
        String requestedOutput = targetVideoOutput;
        // requestedOutput captures the port before targetVideoOutput may be reassigned below,
        // since the lambda needs an effectively final value. The delay is 500 ms only when an old
        // port was just turned off, otherwise 0.
        MainHandler.getWorker().postDelayed(() -> applyOutputIfEnabled(requestedOutput, connected), shouldResetLastOutput ? 500 : 0);

        // If current output disconnected, override saved value with current connected port
        if (targetVideoOutput.equals(lastOutput) && !connected) {
            String fallbackOutput = lastOutput;

            if (VideoOutputPortStatusMonitor.getInstance().isHdmiConnected()) {
                fallbackOutput = VideoOutputStatusNoticeTrigger.hdmiLabel;
            }

            // Checked after HDMI, so when both ports are connected DisplayPort wins.
            if (VideoOutputPortStatusMonitor.getInstance().isDisplayPortConnected()) {
                fallbackOutput = VideoOutputStatusNoticeTrigger.dpLabel;
            }

            // If neither port is still connected, the fallback stays equal to the disconnected
            // port, and nothing is switched or saved.
            if (!TextUtils.equals(fallbackOutput, targetVideoOutput)) {
                switchRequiredReset = true;
                targetVideoOutput = fallbackOutput;
                String finalFallbackOutput = fallbackOutput;
                MainHandler.getWorker().postDelayed(() -> applyOutputDeferred(finalFallbackOutput), 500);
            }
        }

        // Persist the selected output type only when needed
        if (connected || shouldResetLastOutput || switchRequiredReset) {
            // A disconnect of a port other than the saved one meets none of these conditions, so
            // the saved port is kept. commit() writes synchronously on the calling thread.
            getSharedPreferences().edit().putString("connect_switch_audio_output_type", targetVideoOutput).commit();
        }
    }

    public void refreshFromPreferences(@NonNull Context context) {
        // Reads the switch state straight from default shared preferences under the class-name
        // key, so it does not need the preference bound to a screen.
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CLASS_SIMPLE_NAME, true);
        applyOutput(getSavedOutputType(context), enabled);
    }

    @Override
    protected boolean persistBoolean(boolean newValue) {
        // Audio on the saved port is set to the new value first, then super stores it.
        applyOutput(getSavedOutputType(getContext()), newValue);
        return super.persistBoolean(newValue);
    }
}
