/*
 * Exercises the settings and broadcasts that change how GamepadService handles input: key
 * remapping, the M1 launch key, trigger input modes, the home-press guard, mouse mode around the
 * lock screen, external gamepad styles and input-display shell commands. Inputs go through feed,
 * which reports whether the service passed an event on to the system. Most setting changes take
 * effect only once the main looper is idled.
 */
package com.ro.settings.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.sdk.config.EmptyGamepadConfig;
import com.ro.mapping.sdk.config.StandardGamepadToMouseConfig;
import com.ro.mapping.service.GamepadService;
import com.ro.settings.preference.input.ControllerStylePreference;
import config.SettingKeys;
import gamepad.GamepadConfigStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamepadTriggersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same service instance that the triggers update; tests read its key map, config, enable
     * flags and injected events directly.
     */
    private final GamepadService service = GamepadService.get();
    /** Feeds an input to the service; true if it went on to the system. */
    private boolean feed(String id, int value) {
        // Checks the injected list for this very event after feeding it, so a press that is held
        // back or consumed gives false.
        InputEvent event = new InputEvent(id);
        event.setValue(value);
        service.feed(event);
        return service.getInjectedEvents().contains(event);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void keySettingsRebuildTheKeyMap() {
        SettingKeys.PRIMARY_ACTION.set(KeyEvent.KEYCODE_BUTTON_X);
        idle();
        assertEquals(KeyEvent.KEYCODE_BUTTON_X, (int) service.getKeyMap().get("A"));

        SettingKeys.SECONDARY_ACTION.set(KeyEvent.KEYCODE_BUTTON_Y);
        idle();
        assertEquals(KeyEvent.KEYCODE_BUTTON_Y, (int) service.getKeyMap().get("B"));

        // With modeSwitch on, the A and B entries swap: A gets Y and B gets X, the two actions set
        // above.
        SettingKeys.modeSwitch.set(true);
        idle();
        Map<String, Integer> keyMap = service.getKeyMap();
        assertEquals(KeyEvent.KEYCODE_BUTTON_Y, (int) keyMap.get("A"));
        assertEquals(KeyEvent.KEYCODE_BUTTON_X, (int) keyMap.get("B"));

        // modeReset restores the default, so A maps back to BUTTON_A.
        SettingKeys.modeReset.set(true);
        idle();
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, (int) service.getKeyMap().get("A"));
    }

    @Test
    public void m1StartsTheChosenAppElseGoesThroughWithItsMappedKey() throws Exception {
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        // Registers the activity together with a launcher filter so that the package resolves to a
        // launch activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

        SettingKeys.m1Key.set(KeyEvent.KEYCODE_BUTTON_MODE);
        idle();
        assertEquals(KeyEvent.KEYCODE_BUTTON_MODE, (int) service.getKeyMap().get("M1"));
        assertTrue(feed("M1", 1));

        SettingKeys.m1AppPackage.set("com.example.game");
        // Once an app package is set, M1 starts that app instead of being injected; this takes
        // effect without any idling.
        assertFalse(feed("M1", 1));
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());

        // An app removed since starts nothing, and M1 goes through.
        SettingKeys.m1AppPackage.set("com.example.removed");
        assertTrue(feed("M1", 1));
    }

    @Test
    public void triggerInputModeEnablesControllerAndMouse() {
        SettingKeys.triggerInputMode.set(1);
        idle();
        assertFalse(service.isControllerEnabled());
        assertTrue(service.isMouseEnabled());

        SettingKeys.triggerInputMode.set(2);
        idle();
        assertTrue(service.isControllerEnabled());
        assertTrue(service.isMouseEnabled());
    }

    @Test
    public void guardHoldsBackTheFirstHomePressOutsideALauncher() {
        SettingKeys.preventPressHome.set(true);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));

        // The top task is a game rather than a launcher, so the first press is held back and a
        // toast is shown, while the release and a second press both go through.
        assertFalse(feed("HOME", 1));
        idle();
        assertEquals(app.getString(com.ro.settings.R.string.toast_no_press_home_key_accidentally),
                ShadowToast.getTextOfLatestToast());
        assertTrue(feed("HOME", 0));
        assertTrue(feed("HOME", 1));
    }

    @Test
    public void mouseModeSendsItsConfigUnlockedAndNothingWhileLocked() {
        SettingKeys.SHORTCUT_FIRST_KEY.set("L3");
        // The store is reloaded after the key changes so that L3 becomes the shortcut that is
        // watched.
        GamepadConfigStore.getInstance().reloadShortcut();
        String mouseConfig = new StandardGamepadToMouseConfig().toJson();
        String emptyConfig = new EmptyGamepadConfig().toJson();

        // Holding the shortcut for 3 s turns mouse mode on.
        feed("L3", 1);
        // Moves the main looper on three seconds while L3 is still held down.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(SettingKeys.MOUSE_MODE_ENABLED.get());
        assertEquals(mouseConfig, service.getConfig());
        feed("L3", 0);

        // While the keyguard is locked, screen-on swaps in the empty config; user-present then
        // brings the mouse config back because mouse mode is still enabled.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(emptyConfig, service.getConfig());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals(mouseConfig, service.getConfig());

        feed("L3", 1);
        // A second three-second hold toggles mouse mode off and sends the empty config.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(SettingKeys.MOUSE_MODE_ENABLED.get());
        assertEquals(emptyConfig, service.getConfig());
        feed("L3", 0);
        GamepadConfigStore.getInstance().suspend();
    }

    @Test
    public void anExternalGamepadTakesStyleTwoUntilItLeaves() {
        ControllerStylePreference.setControllerStyle(0);

        app.sendBroadcast(new Intent("action_external_game_pad_connect_status").putExtra("hasTargetDevice", true));
        idle();
        assertTrue(SettingKeys.styleTwoEnabled.get());
        assertFalse(SettingKeys.styleZeroEnabled.get());
        // The stored style stays 0 while style 2 is enabled and style 0 is disabled.
        assertEquals(0, SettingKeys.controllerStyle.get());

        app.sendBroadcast(new Intent("action_external_game_pad_connect_status").putExtra("hasTargetDevice", false));
        idle();
        assertFalse(SettingKeys.styleTwoEnabled.get());
        // When the gamepad leaves, style 0 is enabled again and style 2 is turned off.
        assertTrue(SettingKeys.styleZeroEnabled.get());
    }

    @Test
    public void inputDisplayChoiceRunsItsShellCommands() throws InterruptedException {
        SettingKeys.INPUT_DISPLAY_RESET.set(1);
        idle();
        // The commands run on a thread of their own; ServiceBridge logs each one it sends.
        List<String> expected = List.of("setprop persist.sys.input.dispaly 1", "input -d 0 tap -10 -10",
                "input keyevent 60");
        List<String> sent = new ArrayList<>();
        // Polls up to 100 times at 20 ms, about two seconds in all, rereading the whole log each
        // round; entries added more than once do no harm to containsAll.
        for (int i = 0; i < 100 && !sent.containsAll(expected); i++) {
            Thread.sleep(20);
            // The pattern keeps what lies inside data=[...] before the trailing ", 0]" and drops
            // the rest of the log line.
            ShadowLog.getLogsForTag("PServiceBridgeV2").forEach(log ->
                    sent.add(log.msg.replaceAll(".*data=\\[(.*), 0]", "$1")));
        }
        assertTrue(sent.containsAll(expected));
    }
}
