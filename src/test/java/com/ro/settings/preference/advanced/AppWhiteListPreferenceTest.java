/*
 * Walks AppWhiteListPreference's password dialogs end to end: a wrong password is refused with a
 * toast, the accepted one leads to a second dialog whose positive button turns app lock on, a long
 * press on the bound view changes the password, and from then on only the new password gets
 * through to the list activity. press and answer always act on the latest dialog, so each step
 * relies on the one before it having opened the next dialog.
 */
package com.ro.settings.preference.advanced;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceViewHolder;

import com.ro.settings.R;
import com.ro.settings.activity.AppWhiteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppWhiteListPreferenceTest {
    /**
     * Clicks a button of the latest dialog and idles the looper so any dialog opened in response
     * becomes the latest, which is then returned.
     */
    private static AlertDialog press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Types into the latest dialog's password field (its own layout's or a plain EditText). */
    private static AlertDialog answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.password_input);
        ((EditText) (input != null ? input : shadowOf(dialog).getView())).setText(text);
        return press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void lockedAppsAskForThePasswordWhichLongPressChanges() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AppWhiteListPreference preference = new AppWhiteListPreference(screen,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "lock_app").build());
        // The preference is built with the key attribute lock_app, and the title asserted is the
        // one it shows for that key.
        assertEquals("Edit the locked app list", preference.getTitle());

        preference.performClick();
        answer("1234");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());

        preference.performClick();
        answer("soft1024");
        // After the accepted password a follow-up dialog appears; its positive button writes 1 to
        // the secure setting and shows the toast checked below.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Settings.Secure.getInt(screen.getContentResolver(), "persist.sys.lock_app.enabled", 0));
        assertEquals("App lock is on", ShadowToast.getTextOfLatestToast());

        PreferenceViewHolder holder = PreferenceViewHolder.createInstanceForTests(new View(screen));
        // Binding attaches the preference's listeners to the item view, so it has to come before
        // performLongClick.
        preference.onBindViewHolder(holder);
        holder.itemView.performLongClick();
        // The long press asks first for the current password and then for the new one.
        answer("soft1024");
        answer("2468");
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        preference.performClick();
        answer("soft1024");
        // Once changed, the old password is refused just like any wrong one.
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        preference.performClick();
        answer("2468");
        // With lock on, the negative button of the follow-up dialog is what starts
        // AppWhiteListActivity.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(AppWhiteListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
