/*
 * Tests the screen that disables and enables installed packages. Apps installs one user and one
 * system package. The menu, through a confirmation dialog, adds system apps to the list. A tap on
 * a row then toggles that package's enabled state in the PackageManager.
 */
package com.ro.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ro.settings.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.tweaks.Apps;

@RunWith(RobolectricTestRunner.class)
public class DisablePackageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Apps.start();
    }

    @After
    public void tearDown() {
        Apps.stop();
    }

    /**
     * Presses OK on the newest dialog and idles the main looper so the work the button posts has
     * run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesDisableAndEnableAppsAndTheMenuAddsSystemApps() throws Exception {
        Apps.install(app, "pkg.user", "User app", false);
        Apps.install(app, "pkg.system", "System app", true);
        DisablePackageActivity activity = Robolectric.buildActivity(DisablePackageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.packages);
        // The list fills asynchronously, so the test waits for it. At first only the user app is
        // listed.
        Apps.idleUntil(() -> list.getChildCount() == 1);
        assertEquals(1, list.getChildCount());

        // Reuses the menu helper from the white-list tests to reach the system-app item.
        activity.onOptionsItemSelected(AppWhiteListActivityTest.menu(activity).findItem(R.id.action_system_app));
        confirm();
        Apps.idleUntil(() -> list.getChildCount() == 2);
        // Once system apps are included, pkg.system sorts into row 0, which moves the user app to
        // row 1.
        assertEquals("pkg.system", ((TextView) list.getChildAt(0).findViewById(R.id.package_name)).getText().toString());

        PackageManager pm = app.getPackageManager();
        // Disabling asks for confirmation. Enabling again, on the second tap, happens at once with
        // no dialog.
        list.getChildAt(1).performClick();
        confirm();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("pkg.user"));
        list.getChildAt(1).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("pkg.user"));
    }
}
