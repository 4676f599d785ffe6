/*
 * Tests that the singleton VideoOutputPortStatusMonitor sends one broadcast for each real change
 * in HDMI or DisplayPort status, and that it records HDMI state in system properties.
 */
package com.ro.settings.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;


@RunWith(RobolectricTestRunner.class)
public class VideoOutputPortStatusMonitorTest {

    /**
     * Filters, by action, every intent the shadow application has broadcast so far, so HDMI and
     * DisplayPort broadcasts are counted apart.
     */
    private static List<Intent> sent(Application app, String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).collect(Collectors.toList());
    }

    @Test
    public void statusCallbacksBroadcastOncePerChangeAndSetTheProperties() {
        Application app = RuntimeEnvironment.getApplication();
        VideoOutputPortStatusMonitor monitor = VideoOutputPortStatusMonitor.getInstance();

        // The second identical call must add no broadcast, which the size check of one below
        // proves.
        monitor.onHdmiStatusChanged(true);
        monitor.onHdmiStatusChanged(true);
        List<Intent> hdmi = sent(app, "com.ro.action.HDMI_STATUS_CHANGED");
        assertEquals(1, hdmi.size());
        assertTrue(hdmi.get(0).getBooleanExtra("is_connected", false));
        assertEquals("1", SystemProperties.get("persist.sys.hdmiisconnect"));
        assertEquals("true", SystemProperties.get("persist.prevent.hdmi.state.connecting.reboot"));

        // Same twice-in-a-row pattern for DisplayPort, plus the monitor's own getter.
        monitor.onDisplayPortStatusChanged(true);
        monitor.onDisplayPortStatusChanged(true);
        List<Intent> dp = sent(app, "com.ro.action.DISPLAY_PORT_STATUS_CHANGED");
        assertEquals(1, dp.size());
        assertTrue(dp.get(0).getBooleanExtra("is_connected", false));
        assertTrue(monitor.isDisplayPortConnected());
    }
}
