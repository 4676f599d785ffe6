/*
 * Drives VideoOutputPortStatusMonitor by calling its HDMI and DisplayPort callbacks directly, and
 * checks that keep-screen-on, force-landscape and the connect notices follow. The wake lock is
 * read by reflection from the keepScreenOnLock field of the trigger DeviceApplication holds. Every
 * change is followed by idling the main looper.
 */
package com.ro.settings.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import com.ro.settings.application.DeviceApplication;
import com.ro.settings.utils.VideoOutputPortStatusMonitor;

import config.SettingKeys;

@RunWith(RobolectricTestRunner.class)
public class VideoOutputTriggersTest {
    private Application app;
    private VideoOutputPortStatusMonitor monitor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        monitor = VideoOutputPortStatusMonitor.getInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepScreenOnHoldsTheWakeLockAndFollowsTheVideoOutput() {
        // Fetched once, before any setting changes, so every assertion checks the same lock
        // object.
        PowerManager.WakeLock lock = ReflectionHelpers.getField(DeviceApplication.trigger(KeepScreenOnTrigger.class), "keepScreenOnLock");
        SettingKeys.keepScreenOn.set(true);
        idle();
        assertTrue(lock.isHeld());
        SettingKeys.keepScreenOn.set(false);
        idle();
        assertFalse(lock.isHeld());

        // With keepScreenOnWhenVideoOutput on, an HDMI connect sets keepScreenOn, which in turn
        // takes the wake lock; the disconnect clears the setting again.
        SettingKeys.keepScreenOnWhenVideoOutput.set(true);
        monitor.onHdmiStatusChanged(true);
        idle();
        assertTrue(SettingKeys.keepScreenOn.get());
        assertTrue(lock.isHeld());

        monitor.onHdmiStatusChanged(false);
        idle();
        assertFalse(SettingKeys.keepScreenOn.get());
    }

    @Test
    public void outputForcesLandscapeAndRestoresTheLockOnDisconnect() {
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        SettingKeys.forceLandscapeWhenOutputVideo.set(true);
        idle();

        monitor.onDisplayPortStatusChanged(true);
        idle();
        assertTrue(SettingKeys.forceLandscape.get());
        // Force landscape shows up as one view added to the window manager, and the disconnect
        // removes it.
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());

        monitor.onDisplayPortStatusChanged(false);
        idle();
        assertFalse(SettingKeys.forceLandscape.get());
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());

        // Both ports connected one after the other: the lock from before the first comes back.
        monitor.onHdmiStatusChanged(true);
        monitor.onDisplayPortStatusChanged(true);
        monitor.onDisplayPortStatusChanged(false);
        monitor.onHdmiStatusChanged(false);
        idle();
        assertFalse(SettingKeys.forceLandscape.get());
    }

    @Test
    public void connectAndDisconnectShowTheirNoticeWithThePortName() {
        monitor.onHdmiStatusChanged(true);
        idle();
        // The notice text names whichever port the callback reported.
        assertEquals("HDMI connected", ShadowToast.getTextOfLatestToast());

        monitor.onDisplayPortStatusChanged(true);
        idle();
        assertEquals("DisplayPort connected", ShadowToast.getTextOfLatestToast());

        monitor.onDisplayPortStatusChanged(false);
        idle();
        assertEquals("DisplayPort disconnected", ShadowToast.getTextOfLatestToast());
    }
}
