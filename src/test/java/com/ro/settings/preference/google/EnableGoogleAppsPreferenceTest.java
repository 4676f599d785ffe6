/*
 * Checks EnableGoogleAppsPreference: with its target packages installed at their default enabled
 * state, it opens checked without writing any state, and each click flips the enabled setting of
 * those packages while an unrelated package is left alone. AsyncTasks run inline, so the toggling
 * work is done once the main looper idles after a click.
 */
package com.ro.settings.preference.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EnableGoogleAppsPreferenceTest {
    @Test
    public void opensOnAStockDeviceWithoutWritingAndTogglesTheGooglePackages() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PackageManager packages = screen.getPackageManager();
        // com.example.game is installed as a control whose state must never change.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending", "com.example.game"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(packages).installPackage(info);
        }
        // Set before the preference is created, so any task it starts while being built also runs
        // inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        EnableGoogleAppsPreference preference = new EnableGoogleAppsPreference(screen, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preference.isChecked());
        // The default state counts as on, and opening writes nothing, so it is still DEFAULT
        // rather than ENABLED.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packages.getApplicationEnabledSetting("com.google.android.gms"));

        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preference.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getApplicationEnabledSetting("com.google.android.gms"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getApplicationEnabledSetting("com.android.vending"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packages.getApplicationEnabledSetting("com.example.game"));
        // The preference stays enabled after toggling, so it can be clicked again straight away.
        assertTrue(preference.isEnabled());

        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turning back on writes ENABLED explicitly rather than restoring DEFAULT.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getApplicationEnabledSetting("com.android.vending"));
    }
}
