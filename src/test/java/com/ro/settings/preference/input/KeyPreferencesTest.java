/*
 * Checks that the key remapping preferences write their SettingKeys and push the new mapping into
 * GamepadService's key map. KeyDefinePreference picks a button through a tab in a RadioGroup and a
 * key from a ListView; M1M2DefinePreference built with the exit-button title writes the back key
 * from a plain list dialog; M1DefinePreference stores a key and clears the app choice. click opens
 * a preference's dialog and idles the looper so that dialog is the latest one.
 */
package com.ro.settings.preference.input;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.ro.mapping.service.GamepadService;
import com.ro.settings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import config.SettingKeys;

@RunWith(RobolectricTestRunner.class)
public class KeyPreferencesTest {
    private static AlertDialog click(Preference preference) {
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void keyChoicesWriteTheirSettingsAndRefreshTheKeyMap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceScreen screen = new PreferenceManager(activity).createPreferenceScreen(activity);
        KeyDefinePreference keys = new KeyDefinePreference(activity, null);
        M1DefinePreference m1 = new M1DefinePreference(activity, null);
        // Only the title attribute is given; with the exit-button title this instance edits the
        // back key, as the assertions below show.
        M1M2DefinePreference exit = new M1M2DefinePreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "@string/title_dialog_custom_mapping_button_exit").build());
        screen.addPreference(keys);
        screen.addPreference(m1);
        screen.addPreference(exit);

        // BACK, the fourth tab, becomes HOME, the third key of the list.
        AlertDialog dialog = click(keys);
        RadioGroup tabs = dialog.findViewById(R.id.radioGroup);
        ((RadioButton) tabs.getChildAt(3)).setChecked(true);
        ((ListView) dialog.findViewById(R.id.listView)).performItemClick(null, 2, 2);
        // Tab index 3 chooses the button and list position 2 chooses the key; that pair stores key
        // code 102.
        assertEquals(102, SettingKeys.backKey.get());
        // The key map is read back by button name, so the change must already be pushed to the
        // service.
        assertEquals(102, (int) GamepadService.get().getKeyMap().get("BACK"));

        // The exit button's own choice reaches the key map too.
        dialog = click(exit);
        // Position 5 of the exit dialog's list stores KEYCODE_BUTTON_START, replacing the 102
        // written above.
        dialog.getListView().performItemClick(null, 5, 5);
        assertEquals(KeyEvent.KEYCODE_BUTTON_START, SettingKeys.backKey.get());
        assertEquals(KeyEvent.KEYCODE_BUTTON_START, (int) GamepadService.get().getKeyMap().get("BACK"));

        // M1 takes a key and leaves the app choice; the app's M1 trigger sends it.
        SettingKeys.m1AppPackage.set("com.example.game");
        dialog = click(m1);
        ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.radioGroup)).getChildAt(0)).setChecked(true);
        ((ListView) dialog.findViewById(R.id.listView)).performItemClick(null, 5, 5);
        // The idle lets the key map update posted by the choice run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KeyEvent.KEYCODE_BUTTON_MODE, SettingKeys.m1Key.get());
        assertEquals("None", SettingKeys.m1AppPackage.get());
        assertEquals(KeyEvent.KEYCODE_BUTTON_MODE, (int) GamepadService.get().getKeyMap().get("M1"));
    }
}
