/*
 * Checks that FactorySettingsPreference opens FactorySettingsActivity only when the typed text
 * matches the password held in a system property, overridden here through ShadowSystemProperties.
 * enterPassword clicks the preference, fills password_input in the resulting dialog, confirms and
 * idles the main looper, so any activity start has been recorded before the test looks for it.
 */
package com.ro.settings.preference.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.ro.settings.R;
import com.ro.settings.factory.activity.FactorySettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class FactorySettingsPreferenceTest {
    private static void enterPassword(FactorySettingsPreference preference, String password) {
        preference.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.password_input);
        // The field says what to type.
        assertEquals(dialog.getContext().getString(R.string.enter_current_password), input.getHint().toString());
        input.setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheFactoryListOnlyAfterTheRightPassword() {
        // The property is overridden before the preference exists, so it holds this value whenever
        // the preference reads it.
        ShadowSystemProperties.override("persist.sys.factory.setting.password", "2468");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A null attribute set is enough to build the preference outside a layout.
        FactorySettingsPreference preference = new FactorySettingsPreference(screen, null);

        enterPassword(preference, "1234");
        // A wrong password starts nothing, so no intent is waiting here.
        assertNull(shadowOf(screen).getNextStartedActivity());

        enterPassword(preference, "2468");
        assertEquals(FactorySettingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
