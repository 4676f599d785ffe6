package hdmi.audio;

import app.tweaks.ServiceBridge;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

import com.ro.settings.trigger.VideoOutputStatusNoticeTrigger;

/**
 * Common interface for HDMI audio control implementations.
 * Provides default implementations for setting HDMI state and audio enable/disable.
 */
public interface HdmiAudioController extends VideoOutputStatusNoticeTrigger.StatusListener {
    /**
     * Sets the extcon state using a shell command.
     *
     * @param connected whether HDMI is connected
     */
    default void setExtconState(boolean connected) {
        String extconPath = "sys/devices/platform/soc/soc\\:extcon-demo/state";
        // Writes 0 when connected is true and 1 when it is false.
        String command = String.format("echo %1$s > %2$s", connected ? 0 : 1, extconPath);
        // Runs through ServiceBridge as a shell command. Nothing here reports whether the write
        // succeeded.
        ServiceBridge.callServiceSimple(command);
    }

    /**
     * Applies the HDMI state by setting extcon state and audio enable flag.
     *
     * @param context  the context
     * @param audioOn  whether HDMI audio is enabled
     * @param hdmiOn   whether HDMI is connected
     */
    default void applyHdmiState(Context context, boolean audioOn, boolean hdmiOn) {
        // The extcon state is written before the audio flag.
        setExtconState(hdmiOn);
        setHdmiAudioEnabled(context, audioOn);
    }

    /**
     * Enables or disables HDMI audio by writing to the global settings.
     *
     * @param context the context
     * @param audioOn whether HDMI audio is enabled
     */
    default void setHdmiAudioEnabled(Context context, boolean audioOn) {
        // Stored as 1 or 0. Writing Settings.Global needs the WRITE_SECURE_SETTINGS permission,
        // otherwise a SecurityException is thrown.
        Settings.Global.putInt(
                context.getContentResolver(),
                "hdmi_audio_enable",
                audioOn ? 1 : 0
        );
    }

    /**
     * Enables or disables DisplayPort audio through its vendor property, beside the other
     * persist.vendor.dp properties of the video output.
     *
     * @param audioOn whether DP audio is enabled
     */
    default void setDpAudioEnabled(boolean audioOn) {
        SystemProperties.set("persist.vendor.dp.audio", audioOn ? "1" : "0");
    }

    /**
     * Sends audio to the chosen output: HDMI, DP, or neither (the device itself).
     */
    default void switchAudioOutput(Context context, boolean hdmi, boolean dp) {
        setHdmiAudioEnabled(context, hdmi);
        setDpAudioEnabled(dp);
    }

    /**
     * Registers this controller as a listener for video output status changes.
     */
    default void registerListener() {
        // The singleton notifier keeps this listener until unregisterListener is called, so each
        // registration needs a matching unregister.
        VideoOutputStatusNoticeTrigger.StatusNotifier.getInstance().addListener(this);
    }

    /**
     * Unregisters this controller as a listener for video output status changes.
     */
    default void unregisterListener() {
        VideoOutputStatusNoticeTrigger.StatusNotifier.getInstance().removeListener(this);
    }
}
