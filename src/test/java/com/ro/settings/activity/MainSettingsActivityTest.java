/*
 * Tests the main settings screen, a preference fragment in settings_container. It checks which
 * titles are listed and their accent colouring, and it checks that each switch flips the setting
 * or system property its reader reads. It also covers the choice dialogs and what they write and
 * summarise, the swap, setup-wizard and detection rows with their shell commands, and that pausing
 * flushes GamepadConfigStore. Shell commands are checked through the tail of Commands.sent().
 * tearDown resets RxJava because one test replaces the IO scheduler.
 */
package com.ro.settings.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.sdk.config.StandardGamepadToMouseConfig;
import com.ro.settings.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.tweaks.Commands;
import config.SettingKeys;
import gamepad.GamepadConfigStore;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(), and used later to fetch the activity and to pause it.
     */
    private ActivityController<MainSettingsActivity> controller;

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private PreferenceFragmentCompat open() {
        controller = Robolectric.buildActivity(MainSettingsActivity.class).setup();
        return (PreferenceFragmentCompat) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns the newest count commands. For example, after five commands lastCommands(3) is the
     * last three. It throws if fewer than count were sent.
     */
    private static List<String> lastCommands(int count) {
        List<String> sent = Commands.sent();
        return sent.subList(sent.size() - count, sent.size());
    }

    @Test
    public void showsItsCategoriesAndTheTitlesOfItsPreferences() {
        PreferenceFragmentCompat screen = open();
        RecyclerView list = screen.getListView();
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        // Category rows are adapter items too, so their titles are collected. containsAll ignores
        // order and any other rows.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(String.valueOf(adapter.getItem(i).getTitle()));
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("Input", "Controller style",
                "Disconnect the controller automatically", "Prevent accidental HOME presses", "Dock gamepad",
                "Power saving", "Background process limit", "Status bar", "Show the network speed in the status bar",
                "USB", "Ask what to do when USB connects", "Vibration", "Vibration strength", "Advanced",
                "Enforce SELinux", "Run the setup wizard again", "Physical memory swap")));

        // The category title and a switch that is on take the palette's accent.
        int accent = ThemeManager.Palette.current.accentColor;
        // Child 0 is taken to be the first category's title view.
        assertEquals(accent, ((TextView) list.getChildAt(0)).getCurrentTextColor());
        int guard = adapter.getPreferenceAdapterPosition(screen.findPreference("prevent_press_home"));
        // The row is created and bound by hand because it may lie below the part of the list laid
        // out on screen.
        PreferenceViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(guard));
        adapter.bindViewHolder(row, guard);
        SwitchCompat guardSwitch = row.itemView.findViewById(android.R.id.switch_widget);
        assertEquals(accent, guardSwitch.getThumbTintList().getColorForState(new int[]{android.R.attr.state_checked}, 0));
    }

    @Test
    public void tappingASwitchFlipsTheSettingItsReaderReads() {
        // Insertion order fixes the order of the taps. Each reader is called before and after its
        // own tap to show the flip.
        Map<String, BooleanSupplier> switches = new LinkedHashMap<>();
        switches.put("network_speed", SettingKeys.NETWORK_SPEED::get);
        switches.put("usb_connect_notice", SettingKeys.USB_CONNECT_NOTICE::get);
        switches.put("bootanimation_is_play_audio", () -> SystemProperties.getInt("persist.sys.bootanimation.audio", 0) == 1);
        switches.put("selinux_enforce", SettingKeys.selinuxEnforce::get);
        switches.put("auto_disconnect_controller", SettingKeys.autoDisconnectController::get);
        switches.put("prevent_press_home", SettingKeys.preventPressHome::get);
        switches.put("lid_close_to_forbid_power", () -> SystemProperties.getBoolean("persist.lid.close.to.forbid.power", false));
        switches.put("clean_foreground_processes", SettingKeys.CLEAN_FOREGROUND_PROCESSES::get);
        PreferenceFragmentCompat screen = open();

        // Without the SELinux node the switch is greyed out and a tap changes nothing.
        Preference selinux = screen.findPreference("selinux_enforce");
        // Starts disabled and on, and a tap leaves it on. Enabling it by hand lets the loop below
        // flip it.
        assertFalse(selinux.isEnabled());
        selinux.performClick();
        assertTrue(SettingKeys.selinuxEnforce.get());
        selinux.setEnabled(true);

        switches.forEach((key, setting) -> {
            boolean before = setting.getAsBoolean();
            screen.findPreference(key).performClick();
            assertEquals(key, !before, setting.getAsBoolean());
        });
        idle();
        // Turning SELinux enforcement off through the enabled switch sends this one command after
        // idling.
        assertEquals(List.of("echo 0 > /sys/fs/selinux/enforce_start"), lastCommands(1));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void pickingAChoiceWritesItsValueAndCancellingWritesNothing() {
        // Each row holds a key, the item index to pick, the setting's reader and the value
        // expected afterwards. For example, picking index 3 for process_limit stores 2, and index
        // 1 for pwm_control stores the string "0". The expected value must match the reader's
        // type, Integer or String, for assertEquals.
        Object[][] choices = {
                {"process_limit", 3, (Supplier<Object>) SettingKeys.PROCESS_LIMIT::get, 2},
                {"delayed_execution_key", 2, (Supplier<Object>) SettingKeys.DELAYED_EXECUTION::get, 5},
                {"pwm_control", 1, (Supplier<Object>) SettingKeys.backlightPwm::get, "0"},
                {"trigger_input_mode", 2, (Supplier<Object>) SettingKeys.triggerInputMode::get, 2},
                {"controller_style", 0, (Supplier<Object>) SettingKeys.controllerStyle::get, 0},
                {"dock_handle", 2, (Supplier<Object>) () -> SystemProperties.get("persist.dock.gamepad.type", "1"), "3"},
        };
        PreferenceFragmentCompat screen = open();
        for (Object[] choice : choices) {
            String key = (String) choice[0];
            Preference preference = screen.findPreference(key);
            Supplier<Object> setting = (Supplier<Object>) choice[2];
            Object before = setting.get();
            preference.performClick();
            // Cancelling must leave the stored value unchanged.
            latest().cancel();
            idle();
            assertEquals(key, before, setting.get());

            preference.performClick();
            shadowOf(latest()).clickOnItem((int) choice[1]);
            // Picking an item stores its value. The dialog is then dismissed and idled so any
            // posted write has run.
            latest().dismiss();
            idle();
            assertEquals(key, choice[3], setting.get());
            // Opened again, the dialog marks the stored choice.
            preference.performClick();
            assertEquals(key, choice[1], latest().getListView().getCheckedItemPosition());
            latest().cancel();
        }
        // Picking controller style 0 also turns on the style-zero flag. The delayed-execution
        // summary reads the stored 5 as minutes.
        assertTrue(SettingKeys.styleZeroEnabled.get());
        assertEquals("5 minutes", screen.findPreference("delayed_execution_key").getSummary());

        Preference vibration = screen.findPreference("vibration_strength");
        vibration.performClick();
        // Choosing strong stores 0.9 and updates the summary. The neutral button then plays the
        // fixed test pattern checked below.
        latest().findViewById(R.id.ll_strong).performClick();
        assertEquals(0.9f, SettingKeys.vibrationStrength.get(), 0f);
        assertEquals("Strong", vibration.getSummary());
        latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{100, 1000, 500, 1000, 500, 1000}, shadowOf(vibrator).getPattern());

        Preference netPolicy = screen.findPreference("net_policy_transport_order");
        netPolicy.performClick();
        ((View) latest().findViewById(R.id.transport_label2).getParent()).performClick();
        assertEquals("ethernet", SystemProperties.get("persist.vendor.netpolicy"));
        assertEquals("Ethernet", netPolicy.getSummary());
        List<android.content.Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void advancedRowsSwapRestartTheSetupWizardAndDetect() {
        // IO runs on the calling thread, so each swap click's commands are sent before the
        // assertions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        PreferenceFragmentCompat screen = open();
        Preference swap = screen.findPreference("virtual_ram_swap");
        swap.performClick();
        AlertDialog dialog = latest();

        dialog.findViewById(R.id.oned_layout_preference_swap_on).performClick();
        idle();
        // A 4 GB swap file is made, formatted and turned on at priority 0.
        assertEquals(List.of("dd if=/dev/zero of=/data/swap.img bs=1G count=4", "mkswap /data/swap.img",
                "swapon /data/swap.img -p 0"), lastCommands(3));
        assertEquals("Swap file", swap.getSummary());
        dialog.findViewById(R.id.oned_layout_preference_swap_off).performClick();
        idle();
        // Turning swap off disables the file, deletes it and stores mode 0.
        assertEquals(List.of("swapoff /data/swap.img", "rm -f /data/swap.img"), lastCommands(2));
        assertEquals(0, SettingKeys.swapMode.get());
        // The zram row runs the zram swap too.
        dialog.findViewById(R.id.oned_layout_preference_zram).performClick();
        idle();
        assertEquals(List.of("dd if=/dev/zero of=/data/zram0 bs=1G count=4", "mkswap /data/zram0",
                "swapon /data/zram0 -p 0"), lastCommands(3));
        assertEquals("zram", swap.getSummary());
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_button_select_zram)).isChecked());

        // The setup-wizard package must exist to be enabled. Confirming enables it and reboots
        // once.
        PackageInfo wizard = new PackageInfo();
        wizard.packageName = "com.google.android.setupwizard";
        shadowOf(app.getPackageManager()).installPackage(wizard);
        screen.findPreference("re_enter_setup_wizard").performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getApplicationEnabledSetting("com.google.android.setupwizard"));
        assertEquals(1, shadowOf(app.getSystemService(PowerManager.class)).getTimesRebooted());

        // Detection writes 1 directly, with no dialog.
        screen.findPreference("static_image_detection").performClick();
        assertEquals(List.of("echo 1 > /sys/class/graphics/fb0/static_image_detection"), lastCommands(1));
    }

    @Test
    public void leavingTheScreenFlushesAndStopsTheGamepadConfigStore() throws Exception {
        open();
        GamepadConfig config = new StandardGamepadToMouseConfig();
        GamepadConfigStore.save(app, config);
        // A shown dialog and a consuming listener are registered, so the pause can be checked for
        // closing and releasing them.
        AlertDialog recording = new AlertDialog.Builder(controller.get()).show();
        GamepadConfigStore.setDialog(recording);
        GamepadConfigStore.setEventListener(event -> true);

        controller.pause();
        // Pausing writes the saved config to configPath, closes the recording dialog and leaves
        // the key listener no longer consuming input.
        assertEquals(config.toJson(), new String(Files.readAllBytes(Paths.get(GamepadConfigStore.configPath))));
        assertFalse(recording.isShowing());
        assertFalse(GamepadConfigStore.getKeyListener().onInputEvent(new InputEvent("A")));
        // The store is suspended here because this class has no tearDown that does it.
        GamepadConfigStore.getInstance().suspend();
    }
}
