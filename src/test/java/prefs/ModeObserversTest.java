/*
 * Checks that changing either LED mode setting makes the observers write enable flags and scaled
 * colours to the left and right LED nodes, which the FanDevice.Nodes shadow records in a value map
 * and a write log.
 */
package prefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import app.fan.FanDevice;
import config.SettingKeys;
import threading.MainHandler;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"sysfs"}, shadows = {FanDevice.Nodes.class})
public class ModeObserversTest {
    private static final String LEFT_LED = "/sys/class/sn3112l/led/", RIGHT_LED = "/sys/class/sn3112r/led/";

    // Runs what is queued on the main looper, then on the worker looper, so writes posted after a
    // settings change finish before the asserts.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(MainHandler.getWorker().getLooper()).idle();
    }

    @Test
    public void aChangeOfEitherModeWritesItsColoursAndEnableFlags() {
        SettingKeys.COLOR_BRIGHTNESS.set(0.5f);
        SettingKeys.ONE_COLOR.set("1,0");
        SettingKeys.SEPARATE_COLORS.set("#FF8000,#0000FF");
        idle();
        assertEquals("1", FanDevice.Nodes.values.get(LEFT_LED + "enable"));
        assertEquals("0", FanDevice.Nodes.values.get(RIGHT_LED + "enable"));
        // Brightness 0.5 halves each channel: #FF8000 gives 255 to 127, 128 to 64 and 0 to 0,
        // hence 127:64:0.
        assertEquals("1-127:64:0", FanDevice.Nodes.values.get(LEFT_LED + "brightness"));
        assertEquals("1-0:0:127", FanDevice.Nodes.values.get(RIGHT_LED + "brightness"));

        // LED B and C are off: their nodes get black and their colours are not read.
        SettingKeys.RGB_LED.set("1,0,0,1");
        SettingKeys.RGB_COLORSET.set("#FF0000,bad,bad,#FFFFFF");
        idle();
        List<String> writes = FanDevice.Nodes.writes;
        // Only the last six writes are compared, since the first block's writes stay in the log.
        assertEquals(Arrays.asList(LEFT_LED + "enable 1", RIGHT_LED + "enable 1", LEFT_LED + "brightness 2-127:0:0",
                        RIGHT_LED + "brightness 2-0:0:0", LEFT_LED + "brightness 1-0:0:0", RIGHT_LED + "brightness 1-127:127:127"),
                writes.subList(writes.size() - 6, writes.size()));
    }
}
