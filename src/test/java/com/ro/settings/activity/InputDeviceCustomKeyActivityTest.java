/*
 * Tests the screen that remaps a controller's buttons by editing the app's copy of the device's
 * .kl key layout. The KeyNames shadow supplies key-code names so the layout's BUTTON_ names
 * resolve. IO work runs on the calling thread, so reads and writes finish inside each click. setUp
 * writes a two-key layout before the screen opens, and tearDown resets RxJava and removes the
 * layout folders that dirs created. Saves and resets go through a confirmation dialog, and the
 * root commands the screen issues are read back from Commands.sent().
 */
package com.ro.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ro.mapping.base.protocol.RsDevice;
import com.ro.settings.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowKeyEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import app.keylayout.KeyCaptureDialog;
import app.keylayout.KeyLayoutDirs;
import app.tweaks.Commands;
import app.tweaks.Prefs;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InputDeviceCustomKeyActivityTest.KeyNames.class)
public class InputDeviceCustomKeyActivityTest {
    /** The device's table of key names, which Robolectric lacks: KeyEvent's own KEYCODE_ constants. */
    @Implements(KeyEvent.class)
    public static class KeyNames extends ShadowKeyEvent {
        /**
         * Scans KeyEvent's public fields for a KEYCODE_ constant with this value and drops the
         * 8-character "KEYCODE_" prefix. For example, KEYCODE_BUTTON_A becomes BUTTON_A. If two
         * constants share a value, the first field found wins, and an unknown code gives null.
         */
        @Implementation
        protected static String nativeKeyCodeToString(int keyCode) throws IllegalAccessException {
            for (Field field : KeyEvent.class.getFields()) {
                if (field.getName().startsWith("KEYCODE_") && field.getInt(null) == keyCode) {
                    return field.getName().substring(8);
                }
            }
            return null;
        }
    }

    /**
     * The file name carries the vendor, product and version ids in lower-case four-digit hex,
     * matching the RsDevice built in the first test.
     */
    private static final String KL = "Vendor_045e_Product_028e_Version_0110.kl";
    private final Application app = RuntimeEnvironment.getApplication();
    private final KeyLayoutDirs dirs = new KeyLayoutDirs();
    // The app's copy of the device's .kl file, as the root service's cp leaves it.
    private final File copy = new File(app.getDataDir(), "keylayout/" + KL);

    @Before
    public void setUp() throws Exception {
        // The key layout is read and written on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Written before each test, so the screen finds a layout to read.
        write(copy);
    }

    @After
    public void tearDown() {
        // Resetting drops the trampoline scheduler, so later tests get the normal IO scheduler
        // back.
        RxJavaPlugins.reset();
        dirs.removeIfMade();
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A comment line and two bindings: scan code 304 to BUTTON_A and 305 to BUTTON_B.
        Files.write(file.toPath(), "# pad\nkey 304   BUTTON_A\nkey 305   BUTTON_B\n".getBytes());
    }

    private static InputDeviceCustomKeyActivity open(Intent intent) {
        InputDeviceCustomKeyActivity activity = Robolectric.buildActivity(InputDeviceCustomKeyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void confirm() {
        // The first idle shows the dialog before OK is pressed. The second runs the work OK posts.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(KeyCaptureDialog dialog, int keyCode) {
        // Passes a key-up event, the same form the screen's capture dialog is fed.
        dialog.handleKeyEvent(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void capturedKeyIsSavedIntoTheDeviceLayoutAndResetDropsIt() throws Exception {
        Intent intent = new Intent(app, InputDeviceCustomKeyActivity.class)
                .putExtra("rsDeviceKey", new RsDevice("Test Pad", 0x045e, 0x028e, 0x0110, 7));
        InputDeviceCustomKeyActivity activity = open(intent);
        // The file-name field shows only the vendor and product part, without the version.
        assertEquals("Vendor_045e_Product_028e", ((EditText) activity.findViewById(R.id.fileNameEdit)).getText().toString());
        // Each button view is tagged with the key name its layout line binds.
        assertEquals("BUTTON_A", activity.findViewById(R.id.A).getTag());
        // Root's copy is opened for the app to write; /data/devices keeps the device's mode.
        assertTrue(Commands.sent().contains("chmod 666 " + copy.getPath()));
        assertFalse(Commands.sent().contains("chmod 755 /data/devices"));
        // L3 shows as pressed and carries its key, so it can be remapped like A.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_THUMBL));
        assertTrue(activity.findViewById(R.id.knob_left).isPressed());
        assertEquals("BUTTON_THUMBL", activity.findViewById(R.id.knob_left).getTag());

        activity.findViewById(R.id.A).performClick();
        KeyCaptureDialog dialog = (KeyCaptureDialog) ShadowDialog.getLatestDialog();
        // An unknown key is ignored and the dialog stays open. A real key, B here, is accepted and
        // closes it.
        press(dialog, KeyEvent.KEYCODE_UNKNOWN);
        assertTrue(dialog.isShowing());
        press(dialog, KeyEvent.KEYCODE_BUTTON_B);
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.btn_save).performClick();
        confirm();
        // The edited copy is copied over the device's layout under /data/devices/keylayout. The
        // expected command includes the two spaces exactly.
        assertTrue(Commands.sent().contains("cp " + copy.getParent() + "/" + KL + "  /data/devices/keylayout/" + KL));
        // A now takes B's key, so the 305 line is rewritten to BUTTON_A and the 304 line is left
        // as it was.
        assertEquals("# pad\nkey 304   BUTTON_A\nkey 305   BUTTON_A\n", new String(Files.readAllBytes(copy.toPath())));
        // The line that B's key had is kept, to be put back when the button is cleared.
        assertTrue(Prefs.getString("customized_key_map", "").contains("key 305   BUTTON_B"));
        assertTrue(activity.isFinishing());

        activity = open(intent);
        // Reset deletes the app's copy and stores an empty map.
        activity.findViewById(R.id.btn_reset).performClick();
        confirm();
        assertFalse(copy.exists());
        assertEquals("{}", Prefs.getString("customized_key_map", null));
    }

    @Test
    public void opensForADeviceTheServiceDoesNotHoldAndReadsTheHatAsLeftRightAndUpDown() throws Exception {
        // Only an input device, no held RsDevice: vendor and product 0, no version.
        write(new File(app.getDataDir(), "keylayout/Vendor_0000_Product_0000_Version_ffff.kl"));
        InputDeviceCustomKeyActivity activity = open(new Intent(app, InputDeviceCustomKeyActivity.class)
                .putExtra("inputDeviceKey", ShadowInputDevice.makeInputDeviceNamed("Pad")));

        // A single joystick pointer with HAT_X at -1 and HAT_Y left at 0 presses left only.
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_HAT_X, -1f);
        activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
        assertTrue(activity.findViewById(R.id.btn_dpad_l).isPressed());
        assertFalse(activity.findViewById(R.id.btn_dpad_u).isPressed());

        // With no bindings, reset leaves at once.
        activity.findViewById(R.id.btn_reset).performClick();
        assertTrue(activity.isFinishing());

        // A device whose layout can not be read still gets working buttons.
        activity = open(new Intent(app, InputDeviceCustomKeyActivity.class)
                .putExtra("rsDeviceKey", new RsDevice("Other Pad", 0x1234, 0x5678, 0x0001, 8)));
        activity.findViewById(R.id.btn_reset).performClick();
        assertTrue(activity.isFinishing());
    }
}
