/*
 * Robolectric tests of the fan curve screen. The sysfs and monitor packages are instrumented, and
 * FanDevice.Nodes and FanDevice.Zones are registered as shadows, so sysfs writes land in
 * FanDevice.Nodes.values and the CPU temperature is read from Zones.cpu. setUp selects the device
 * model before each test, and every test opens the screen through open(). tearDown stops
 * FanController's smart loop so it can't run on into the next test. The tests that apply a curve
 * set FAN_MODE to 4 first; the one that leaves it unset gets the select-custom-preset notice and
 * no duty write.
 */
package com.ro.settings.activity.fan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ro.settings.R;
import com.ro.settings.activity.test.CpuStressService;
import com.ro.settings.activity.test.GPUStressService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.fan.FanController;
import app.fan.FanDevice;
import app.tweaks.Prefs;
import config.SettingKeys;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"sysfs", "monitor"}, shadows = {FanDevice.Nodes.class, FanDevice.Zones.class})
public class FanTempControlCurveConfigActivityTest {
    private static final String CURVE = "fan_temp_control_curve_point_key";
    private static final String DUTY = "/sys/class/gpio5_pwm2/duty";
    // Seven points; index 3 holds 50 and index 4 holds 90, the two the drag test works between.
    private static final List<FanTempControlCurveView.FanPoint> SAVED = FanDevice.curve(20, 20, 30, 50, 90, 100, 100);

    @Before
    public void setUp() throws Exception {
        FanDevice.select("AYN Thor");
    }

    @After
    public void tearDown() {
        FanController.getInstance().stopSmartLoop();
    }

    private static ActivityController<FanTempControlCurveConfigActivity> open() {
        ActivityController<FanTempControlCurveConfigActivity> controller =
                Robolectric.buildActivity(FanTempControlCurveConfigActivity.class).setup();
        // idleFor also runs delayed main-looper work due within the first second, not just work
        // due right now.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    // Drags the handle of the point at index to percent, with the view's own geometry.
    private static void drag(FanTempControlCurveView view, int index, int percent) {
        // The margins scale with the view's height: left is 20% of it and bottom is 15%. For a
        // 1000 px high view, left is 200, bottom is 150 and yScale is (1000 - 300) / 100 = 7 px
        // per percent.
        float height = view.getHeight(), left = height * 0.2f, bottom = height * 0.15f;
        float xScale = (view.getWidth() - left * 3.5f) / 105, yScale = (height - bottom * 2) / 100;
        float x = left + FanTempControlCurveView.Companion.getTemperatureSteps().get(index) * xScale;
        // Screen y grows downward, so a point's y is measured up from the bottom margin.
        float y = height - bottom - view.getPoints().get(index).getY() * yScale;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Since height - 2 * bottom equals 100 * yScale, this y is the line for percent - 0.5,
        // half a step below the target. With the example above and a target of 80, it is 150 +
        // 20.5 * 7 = 293.5 px. The assertion after the drag expects exactly the target.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, bottom + (100.5f - percent) * yScale, 0));
        // The release is sent at y 0, so the test relies on the value set by the move surviving
        // the up event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
    }

    @Test
    public void showsTheSavedCurveAndAppliesTheDraggedOneToTheFan() throws Exception {
        Prefs.putString(CURVE, new Gson().toJson(SAVED));
        SettingKeys.FAN_MODE.set(4);
        FanDevice.Zones.cpu = 75;
        ActivityController<FanTempControlCurveConfigActivity> controller = open();
        FanTempControlCurveView view = controller.get().findViewById(R.id.fanCurveView);
        assertEquals(SAVED, view.getPoints());

        drag(view, 3, 80);
        controller.get().findViewById(R.id.btn_apply).performClick();
        // Apply copies the dragged points into the static configuration, which the test reads
        // back.
        assertEquals(80, FanTempControlCurveView.getLocalTempFanSpeedConfiguration().get(3).getY());
        // idleLoop lets the fan loop run so it writes the duty for the 75 degrees set above.
        FanDevice.idleLoop();
        // 75 degrees lies between 65 -> 80% and 85 -> 90%: 85% of 50000.
        assertEquals("42500", FanDevice.Nodes.values.get(DUTY));

        // Leaving the screen keeps the saved curve on the fan.
        controller.pause();
        // After pause, the loop still writes the same duty from the saved curve.
        FanDevice.idleLoop();
        assertEquals("42500", FanDevice.Nodes.values.get(DUTY));
    }

    @Test
    public void resetRestoresTheDefaultCurve() throws Exception {
        Prefs.putString(CURVE, new Gson().toJson(SAVED));
        SettingKeys.FAN_MODE.set(4);
        FanTempControlCurveConfigActivity activity = open().get();

        activity.findViewById(R.id.btn_reset).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reset brings back the default points and removes the stored JSON, so the curve is no
        // longer saved.
        assertEquals(FanDevice.curve(20, 20, 20, 45, 70, 100, 100), ((FanTempControlCurveView) activity.findViewById(R.id.fanCurveView)).getPoints());
        assertNull(Prefs.getString(CURVE, null));
        assertEquals(activity.getString(R.string.notify_fan_temperature_control_curve_reset_default), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyOutsideTheCustomPresetShowsItsNotice() {
        FanTempControlCurveConfigActivity activity = open().get();
        assertEquals(activity.getString(R.string.fan_curve_title), activity.getTitle().toString());
        // Clearing the toasts made while opening ensures the assertion below sees only the toast
        // from apply.
        ShadowToast.reset();

        activity.findViewById(R.id.btn_apply).performClick();
        assertEquals(activity.getString(R.string.notify_fan_temperature_control_need_select_custom_preset), ShadowToast.getTextOfLatestToast());
        assertNull(FanDevice.Nodes.values.get(DUTY));
    }

    @Test
    public void unitSwitchChangesTheTemperatureUnitShown() {
        FanTempControlCurveConfigActivity activity = open().get();
        TextView cpuTemp = activity.findViewById(R.id.cpu_temp_tv);

        // The first argument is the CPU temperature shown; the same call is repeated after the
        // switch so the label is redrawn in the new unit.
        activity.onSmartAction(40, 50, 25000, 50);
        shadowOf(getMainLooper()).idle();
        assertEquals("CPU temperature: 40 ℃", cpuTemp.getText().toString());
        activity.findViewById(R.id.unitSwitch).performClick();
        activity.onSmartAction(40, 50, 25000, 50);
        shadowOf(getMainLooper()).idle();
        // 40 ℃ converts as 40 * 9 / 5 + 32 = 104 ℉.
        assertEquals("CPU temperature: 104 ℉", cpuTemp.getText().toString());
        // The switch stores false under this key, and true is what an unset key returns here.
        assertFalse(Prefs.getBoolean("fan_temperature_control_curve_unit", true));
    }

    @Test
    public void closingTheScreenStopsTheCurrentPointFlash() {
        ActivityController<FanTempControlCurveConfigActivity> controller = open();
        FanTempControlCurveView view = controller.get().findViewById(R.id.fanCurveView);
        view.setCurrentPoint(new Point(40, 50));
        // The animator is read by reflection from a private field so the test can watch it
        // directly.
        ValueAnimator flash = ReflectionHelpers.getField(view, "currentPointFlashAnimator");
        assertTrue(flash.isRunning());

        // Only the full pause, stop and destroy sequence is run before checking that the flash has
        // stopped.
        controller.pause().stop().destroy();
        assertFalse(flash.isRunning());
    }

    @Test
    public void stressButtonsStartAndStopTheirServices() {
        FanTempControlCurveConfigActivity activity = open().get();
        int[] buttons = {R.id.btn_start_cpu, R.id.btn_start_gpu};
        Class<?>[] services = {CpuStressService.class, GPUStressService.class};
        for (int i = 0; i < 2; i++) {
            Button button = activity.findViewById(buttons[i]);
            // The starting color is captured so the second click can be checked against it.
            int color = button.getCurrentTextColor();
            button.performClick();
            assertEquals(services[i].getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
            // While its service runs, the button's text is opaque red.
            assertEquals(0xFFFF0000, button.getCurrentTextColor());
            button.performClick();
            assertEquals(services[i].getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
            assertEquals(color, button.getCurrentTextColor());
        }
    }
}
