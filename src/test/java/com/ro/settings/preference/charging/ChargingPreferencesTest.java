/*
 * Exercises the charging preferences through their dialogs and stored settings:
 * BatteryHealthAndSafetyPreference's panel, ChargingSeparationPreference sharing the separation
 * setting, ChargingLEDBrightnessPreference's radio choices, and
 * SetAutoChargingSeparatePreference's visibility and level. Assertions read SettingKeys values and
 * the shell commands recorded by Commands.sent, where the last entry is the most recent write.
 * dialogView always searches the latest alert dialog, so it has to be used while the dialog under
 * test is the newest one.
 */
package com.ro.settings.preference.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

import com.elrotec.settings.preference.usb.ChargingSeparationPreference;
import com.ro.settings.R;

import app.tweaks.Commands;
import config.SettingKeys;

@RunWith(RobolectricTestRunner.class)
public class ChargingPreferencesTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A plain Activity is enough as the context these preferences need to build and show their
        // dialogs.
        activity = Robolectric.setupActivity(Activity.class);
    }

    private static View dialogView(int id) {
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePanelWritesLimitModeAndSeparationWhichTheTriggersApply() {
        new BatteryHealthAndSafetyPreference(activity, null).performClick();
        idle();
        dialogView(R.id.percent_limit_80).performClick();
        dialogView(R.id.v5_limit_a3).performClick();
        dialogView(R.id.charge_separation_mode).performClick();
        // Idling lets the commands and checkbox updates posted by the three clicks run before they
        // are asserted.
        idle();
        assertTrue(((CheckBox) dialogView(R.id.set_percent_charging_limit_checkbox)).isChecked());
        assertTrue(((RadioButton) dialogView(R.id.set_v5_a3_charging_limit)).isChecked());
        List<String> sent = Commands.sent();
        // Choosing the 80% limit and the 5V limit each writes 1 to its battery sysfs file.
        assertTrue(sent.contains("echo 1 > /sys/class/qcom-battery/limit_capacity_charge"));
        assertTrue(sent.contains("echo 1 > /sys/class/qcom-battery/force_5v"));
        // The separation toggle was the last click, so its write of 0 to usb_charge_now must be
        // the newest command.
        assertEquals("echo 0 > /sys/class/qcom-battery/usb_charge_now", sent.get(sent.size() - 1));

        // The other separation switch shows the same setting and turns it off.
        ChargingSeparationPreference usbSwitch = new ChargingSeparationPreference(activity, null);
        // A new instance reads the stored separation setting, so it starts checked after the panel
        // turned separation on.
        assertTrue(usbSwitch.isChecked());
        usbSwitch.performClick();
        idle();
        assertFalse(SettingKeys.chargeSeparation.get());
        sent = Commands.sent();
        // Turning separation off writes 1 to the same file: the value written is 0 while
        // separation is on and 1 while it is off.
        assertEquals("echo 1 > /sys/class/qcom-battery/usb_charge_now", sent.get(sent.size() - 1));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void aLightLevelIsStoredWithOneRadioChecked() {
        ChargingLEDBrightnessPreference preference = new ChargingLEDBrightnessPreference(activity, null);
        preference.performClick();
        dialogView(R.id.layout_full_led_brightness).performClick();
        // Full brightness is clicked first and low second; only the last pick is kept, storing 0.1
        // and a summary of 0.1 × 100 = "10%".
        dialogView(R.id.layout_charging_brightness_low).performClick();
        // A delta of 0 demands the exact float stored.
        assertEquals(0.1f, SettingKeys.chargingLedBrightness.get(), 0f);
        assertEquals("10%", preference.getSummary());
        int[] radios = {R.id.full_led_brightness_selector, R.id.disable_led_light_selector,
                R.id.charging_brightness_low_selector, R.id.charging_brightness_medium_low_selector,
                R.id.charging_brightness_half_selector};
        // Each radio must be checked exactly when it is the low-brightness one, so only a single
        // radio stays checked after the two clicks.
        for (int radio : radios) {
            assertEquals(radio == R.id.charging_brightness_low_selector, ((RadioButton) dialogView(radio)).isChecked());
        }
    }

    @Test
    public void theSeparationLevelIsOfferedOnlyWhereItsPropertyAllowsAndStoresTheLevel() {
        // Even with a charging tile listed in the quick settings tiles, the preference stays
        // hidden until the property below is "true".
        Settings.Secure.putString(activity.getContentResolver(), "sysui_qs_tiles", "wifi,charging");
        assertFalse(new SetAutoChargingSeparatePreference(activity, null).isVisible());
        ShadowSystemProperties.override("persist.is.auto.charging.separate", "true");
        SetAutoChargingSeparatePreference level = new SetAutoChargingSeparatePreference(activity, null);
        assertTrue(level.isVisible());
        // The change listener receives the level as the string "60", which is stored as the
        // integer 60 and shown unchanged as the summary.
        level.callChangeListener("60");
        assertEquals(60, SettingKeys.chargeSeparationLevel.get());
        assertEquals("60", level.getSummary());
    }
}
