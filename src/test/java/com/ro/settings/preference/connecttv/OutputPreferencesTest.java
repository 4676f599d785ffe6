/*
 * Checks the video output preferences against VideoOutputPortStatusMonitor: audio routing between
 * HDMI, DisplayPort and the device, and what connecting an output then applies, such as turning
 * the backlight off. The monitor is obtained through getInstance and fed connect and disconnect
 * calls directly; the listening preferences are added to a screen that setUp attaches, so they
 * receive onAttached as a shown screen's preferences would. idle drains both the main looper and
 * MainHandler's worker looper, so work posted to either thread is done before the assertions.
 */
package com.ro.settings.preference.connecttv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

import com.ro.settings.utils.VideoOutputPortStatusMonitor;

import app.tweaks.Commands;
import config.SettingKeys;
import threading.MainHandler;

@RunWith(RobolectricTestRunner.class)
public class OutputPreferencesTest {
    private Activity activity;
    private VideoOutputPortStatusMonitor monitor;
    private PreferenceScreen screen;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        monitor = VideoOutputPortStatusMonitor.getInstance();
        screen = new PreferenceManager(activity).createPreferenceScreen(activity);
        // As the screen's fragment does when it shows it: preferences added now get onAttached.
        screen.onAttached();
    }

    private int hdmiAudio() {
        // The -1 default tells an unset value apart from an explicit 0.
        return Settings.Global.getInt(activity.getContentResolver(), "hdmi_audio_enable", -1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // idleFor runs tasks on the worker looper that are due within one second; work posted with
        // a longer delay stays pending.
        shadowOf(MainHandler.getWorker().getLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void audioGoesToThePickedOutputAndStaysOnTheLastUsedOne() {
        // Both ports are connected first, so the entries list all three outputs in the order
        // asserted below.
        monitor.onHdmiStatusChanged(true);
        monitor.onDisplayPortStatusChanged(true);
        idle();
        AudioOutputSwitchPreference output = new AudioOutputSwitchPreference(activity, null);
        assertArrayEquals(new CharSequence[]{"HDMI", "DisplayPort", "Device"}, output.getEntries());
        // Picking HDMI sets hdmi_audio_enable to 1 and the DisplayPort audio property to "0";
        // picking DisplayPort writes the reverse, so the two always disagree in these checks.
        output.callChangeListener("HDMI");
        assertEquals(1, hdmiAudio());
        assertEquals("0", SystemProperties.get("persist.vendor.dp.audio"));
        output.callChangeListener("DisplayPort");
        assertEquals(0, hdmiAudio());
        assertEquals("1", SystemProperties.get("persist.vendor.dp.audio"));

        // With the switch on, DP going away hands the audio back to HDMI, still connected.
        DPAudioOutputSwitchPreference dpSwitch = new DPAudioOutputSwitchPreference(activity, null);
        // Adding the switch to the attached screen is what makes it react to the monitor; it is
        // removed at the end so it stops reacting to the shared monitor.
        screen.addPreference(dpSwitch);
        // Reconnecting HDMI makes it the last used output, so audio moves to it.
        monitor.onHdmiStatusChanged(false);
        monitor.onHdmiStatusChanged(true);
        idle();
        assertEquals(1, hdmiAudio());
        assertEquals("0", SystemProperties.get("persist.vendor.dp.audio"));
        monitor.onDisplayPortStatusChanged(false);
        // Reconnecting DisplayPort moves audio there in the same way.
        monitor.onDisplayPortStatusChanged(true);
        idle();
        assertEquals(0, hdmiAudio());
        assertEquals("1", SystemProperties.get("persist.vendor.dp.audio"));
        // With DisplayPort gone and HDMI still connected, audio goes back to HDMI.
        monitor.onDisplayPortStatusChanged(false);
        idle();
        assertEquals(1, hdmiAudio());
        assertEquals("0", SystemProperties.get("persist.vendor.dp.audio"));
        screen.removePreference(dpSwitch);
    }

    @Test
    public void theOutputSwitchesSetWhatAConnectThenApplies() {
        // A model whose monitor also drives the backlight when an output connects.
        ShadowSystemProperties.override("ro.vendor.retro.name", "Q9");
        // These switches are not added to the screen; a click alone flips the stored setting.
        new ForceLandscapeWhenOutputVideoPreference(activity, null).performClick();
        new KeepScreenOnWhenVideoOutputPreference(activity, null).performClick();
        assertTrue(SettingKeys.forceLandscapeWhenOutputVideo.get());
        assertTrue(SettingKeys.keepScreenOnWhenVideoOutput.get());
        TurnOffScreenWhenOutputVideoPreference turnOff = new TurnOffScreenWhenOutputVideoPreference(activity, null);
        // This switch is attached before its click, and the idle lets its posted work finish
        // before its checked state is read.
        screen.addPreference(turnOff);
        turnOff.performClick();
        idle();
        assertTrue(turnOff.isChecked());

        monitor.onHdmiStatusChanged(true);
        idle();
        // For this model, connecting HDMI writes 1 to the panel backlight's bl_power file.
        assertTrue(Commands.sent().contains("echo 1 > /sys/class/backlight/panel0-backlight/bl_power"));
        screen.removePreference(turnOff);
    }
}
