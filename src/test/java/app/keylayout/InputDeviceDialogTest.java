/*
 * Drives the input device list preference through its dialog. A held pad is listed; forbidding it
 * from its row's popup moves it to the forbidden tab, and releasing it brings it back. Its popup's
 * customize entry then starts the remap activity with the device. The gamepad service and the key
 * layout folders are shared between tests, so tearDown undoes both.
 */
package app.keylayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.ro.mapping.base.protocol.RsDevice;
import com.ro.mapping.service.GamepadService;
import com.ro.settings.R;
import com.ro.settings.activity.InputDeviceCustomKeyActivity;
import com.ro.settings.preference.input.InputDeviceListPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.tweaks.Prefs;

@RunWith(RobolectricTestRunner.class)
public class InputDeviceDialogTest {
    private static final String PAD = "Test Pad";
    /**
     * Made with each test instance, so it notes whether /data existed before this test ran.
     */
    private final KeyLayoutDirs dirs = new KeyLayoutDirs();

    @After
    public void tearDown() {
        // The gamepad service outlives the test, so the pad's state is set back to 0.
        GamepadService.get().setDeviceState(0, PAD);
        dirs.removeIfMade();
    }

    private static void idle() {
        // idleFor moves the clock on by 100 ms and runs whatever falls due in that time, which
        // also covers delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Reads only the rows the list has laid out as children.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_device_item_name)).getText().toString());
        }
        return names;
    }

    private static ListView open(InputDeviceListPreference preference) {
        preference.performClick();
        idle();
        // Each click shows a new dialog, so callers take the list returned here instead of reusing
        // an older one.
        return ShadowDialog.getLatestDialog().findViewById(R.id.lv_devices);
    }

    /** Opens the popup of the device's row and clicks one of its entries. */
    private static void clickInPopup(ListView list, int entry) {
        // Always the first row, which holds the pad whenever this is called.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        idle();
    }

    @Test
    public void listsHeldAndForbiddenDevicesForbidsAndOpensTheRemapScreen() {
        Prefs.putString("kept", "yes");
        GamepadService.get().attach(new RsDevice(PAD, 0x045e, 0x028e, 0x0110, 7));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The preference is added to a screen so that it has a preference manager before it is
        // clicked.
        PreferenceScreen screen = new PreferenceManager(activity).createPreferenceScreen(activity);
        InputDeviceListPreference preference = new InputDeviceListPreference(activity, null);
        screen.addPreference(preference);

        ListView list = open(preference);
        assertEquals(List.of(PAD), names(list));
        // The dialog leaves the app's settings file in place.
        assertEquals("yes", Prefs.getString("kept", null));

        clickInPopup(list, R.id.tv_popup_toggle);
        assertEquals(List.of(PAD), GamepadService.get().getForbiddenDeviceNames());
        list = open(preference);
        // Once forbidden, the pad is gone from the held tab.
        assertTrue(names(list).isEmpty());
        // The forbid tab fills the same list view, so the reference taken above now shows the pad.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_forbid_tab).performClick();
        idle();
        assertEquals(List.of(PAD), names(list));

        // Released again, it is back among the held devices, and its popup opens the remap screen.
        clickInPopup(list, R.id.tv_popup_toggle);
        assertTrue(GamepadService.get().getForbiddenDeviceNames().isEmpty());
        list = open(preference);
        clickInPopup(list, R.id.tv_popup_customize);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputDeviceCustomKeyActivity.class.getName(), intent.getComponent().getClassName());
        // The remap screen gets the pad under the rsDeviceKey extra.
        assertEquals(PAD, intent.<RsDevice>getParcelableExtra("rsDeviceKey").name);

        // Two held devices that are not attached are both listed.
        GamepadService.get().attach(new RsDevice("Second Pad", 0x054c, 0x09cc, 0x0100, 8));
        // The expected order puts the first pad before the second.
        assertEquals(List.of(PAD, "Second Pad"), names(open(preference)));
    }
}
