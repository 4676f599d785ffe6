/*
 * Checks that a fan level becomes node writes on one model and gamepad speeds on the others, and
 * that the fan service reads through the controller and ignores commands while muted.
 */
package app.fan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.ro.mapping.service.GamepadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.tweaks.Commands;
import gamepad.GamepadManager;

/**
 * Classes in the sysfs and monitor packages must be instrumented so that the FanDevice shadows can
 * replace their node writes and temperature reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"sysfs", "monitor"}, shadows = {FanDevice.Nodes.class, FanDevice.Zones.class})
public class FanControllerTest {
    private static final String STATE = "/sys/class/gpio5_pwm2/state";
    private static final String DUTY = "/sys/class/gpio5_pwm2/duty";

    @After
    public void tearDown() {
        // The controller is a singleton, so its smart loop is stopped to keep it from running on
        // into the next test.
        FanController.getInstance().stopSmartLoop();
    }

    @Test
    public void levelWritesItsSpeedToTheModelsFanNode() throws Exception {
        FanController.FanBase fan = FanDevice.select("AYN Thor");
        List<Pair<String, Boolean>> results = new ArrayList<>();

        // Level 1 sets state to 1 and duty to 12000, and the first write reported to the listener
        // is the duty node's.
        fan.setLevel(1, results::add);
        assertEquals("1", FanDevice.Nodes.values.get(STATE));
        assertEquals("12000", FanDevice.Nodes.values.get(DUTY));
        assertEquals(Pair.create(DUTY, true), results.get(0));

        // A null listener is accepted, and level 0 writes 0 to both nodes.
        fan.setLevel(0, null);
        assertEquals("0", FanDevice.Nodes.values.get(STATE));
        assertEquals("0", FanDevice.Nodes.values.get(DUTY));
    }

    @Test
    public void fanOfOtherModelsRunsThroughTheGamepad() throws Exception {
        GamepadManager.getInstance().start();
        FanController.FanBase fan = FanDevice.select("Other");

        // On this path level 1 becomes a gamepad fan speed of 50, not a duty value.
        fan.setLevel(1, null);
        assertTrue(GamepadService.get().isFanEnabled());
        assertEquals(50, GamepadService.get().getFanSpeed());

        fan.setLevel(0, null);
        assertEquals(0, GamepadService.get().getFanSpeed());
    }

    @Test
    public void fanServiceAnswersFromTheControllerAndIgnoresCommandsWhileMuted() throws Exception {
        FanDevice.select("AYN Thor");
        FanServiceStub service = new FanServiceStub();

        assertEquals(50000, service.getNominalSpeed());
        assertEquals(25000, service.getMediumSpeed());
        assertEquals(0f, service.getSpeedRatio(), 0f);
        // The speed reads go out as a shell command through the service bridge and show up in its
        // log.
        assertTrue(Commands.sent().contains("cat  " + DUTY + " "));
        service.setLevel(1);
        assertEquals("12000", FanDevice.Nodes.values.get(DUTY));

        // While muted, neither a level nor a speed reaches the duty node, and the medium speed
        // stays at 25000.
        service.setMute(true);
        service.setLevel(0);
        service.setSpeed(30000);
        assertEquals("12000", FanDevice.Nodes.values.get(DUTY));
        assertEquals(25000, service.getMediumSpeed());
    }
}
