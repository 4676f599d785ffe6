/*
 * Tests ExternalControlManager as a binder. getService maps token strings to binders, returning
 * the same instance for a repeated token and null for an unknown one. transact handles numeric
 * command codes that take int arguments. The call helper writes each argument as an int, asserts
 * that transact accepts the code, rewinds the reply and reads its exception header.
 * Parcel.readException throws if the reply carries an exception, which fails the test.
 */
package com.ro.settings.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.os.Parcel;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fan.FanServiceStub;
import app.ixratro.BugReportBinder;
import app.ixratro.ExtraCommandHandler;
import light.LightServiceStub;

@RunWith(RobolectricTestRunner.class)
public class ExternalControlManagerTest {
    private final ExternalControlManager manager = ExternalControlManager.getInstance();

    private Parcel call(int code, int... args) throws Exception {
        Parcel data = Parcel.obtain();
        for (int arg : args) {
            data.writeInt(arg);
        }
        Parcel reply = Parcel.obtain();
        assertTrue(manager.transact(code, data, reply, 0));
        // The reply's position sits at the end after writing, so it must be rewound before
        // reading.
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    @Test
    public void tokensGiveTheirBinderOnce() throws Exception {
        IBinder fan = manager.getService("FanProvider");
        assertTrue(fan instanceof FanServiceStub);
        // A second lookup of the same token must return the identical instance, not a new binder.
        assertSame(fan, manager.getService("FanProvider"));
        assertTrue(manager.getService("SettingsCMD") instanceof BugReportBinder);
        assertTrue(manager.getService("LightProvider") instanceof LightServiceStub);
        assertTrue(manager.getService("PreformanceProvider") instanceof ExtraCommandHandler);
        assertNull(manager.getService("NoSuchProvider"));
    }

    @Test
    public void commandCodesSetAndReadADisplaysValueAndCaptureTheDisplay() throws Exception {
        // value 7 for display 0, without the delayed second apply
        assertEquals(0, call(0x4002, 7, 0, 0).readInt());
        // 0x4004 reads back, for display 0, the value that 0x4002 just set.
        assertEquals(7, call(0x4004, 0).readInt());

        Parcel reply = call(0x4020, 0);
        // The capture reply starts with an int before the bitmap, and the test expects it to be 1.
        assertEquals(1, reply.readInt());
        Bitmap screenshot = reply.readParcelable(Bitmap.class.getClassLoader(), Bitmap.class);
        Point size = new Point();
        RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                .getDisplay(Display.DEFAULT_DISPLAY).getRealSize(size);
        // The capture is half the display's real size on each side: a 1080 x 1920 display gives
        // 540 x 960, with integer division for odd sizes.
        assertEquals(size.x / 2, screenshot.getWidth());
        assertEquals(size.y / 2, screenshot.getHeight());
    }
}
