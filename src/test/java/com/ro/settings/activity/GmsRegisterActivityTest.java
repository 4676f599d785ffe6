/*
 * Tests the screen that shows, copies and registers the device's services ID. open() reaches the
 * screen the way the main screen does: it clicks RegisterGmsPreference and builds the activity
 * from the intent that click started. The installed services package's version code selects how
 * the ID is read. With 34 the ID comes from the content provider that the test registers. With 35
 * a database copy command is sent, and when no ID results the screen offers nothing to copy or
 * register.
 */
package com.ro.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.tweaks.Commands;

import com.ro.settings.R;
import com.ro.settings.preference.google.RegisterGmsPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GmsRegisterActivityTest {
    /**
     * Registers the services framework package with the given long version code. The tests use 34
     * and 35 to reach the two ways the screen reads the ID.
     */
    private static void installGsf(long versionCode) {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        gsf.setLongVersionCode(versionCode);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
    }

    /** Opens the screen as its row in the main screen does. */
    private static Activity open() {
        // A bare Activity serves as the host context, so the preference's click can start the
        // screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new RegisterGmsPreference(screen, null).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(GmsRegisterActivity.class, started).setup().get();
    }

    @Test
    public void showsCopiesAndRegistersTheGoogleServicesId() {
        installGsf(34);
        // The fake provider answers every query with one key/value row whose key echoes the first
        // selection argument. The screen's query must therefore pass at least one argument, or
        // args[0] throws.
        ShadowContentResolver.registerProviderInternal("com.google.android.gsf.gservices", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
                cursor.addRow(new Object[]{args[0], "3735928559"});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        Activity screen = open();
        assertEquals("deadbeef", ((TextView) screen.findViewById(R.id.id)).getText().toString());

        // Copying puts the shown text on the clipboard and confirms it with a toast.
        screen.findViewById(R.id.button_copy).performClick();
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        assertEquals("deadbeef", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("ID copied", ShadowToast.getTextOfLatestToast());

        // With an ID present, the check button opens the registration page with ACTION_VIEW.
        screen.findViewById(R.id.button_check).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.google.com/android/uncertified/", page.getDataString());
    }

    @Test
    public void newerServicesWhoseDatabaseCannotBeCopiedLeaveNoIdToRegister() {
        installGsf(35);
        Activity screen = open();

        // Exactly one copy of the database file is requested. Only the command's prefix is
        // matched, so its destination may vary.
        assertEquals(1, Commands.sent().stream().filter(c -> c.startsWith(
                "cp /data/data/com.google.android.gms/databases/gservices.db ")).count());
        assertEquals("not available", ((TextView) screen.findViewById(R.id.id)).getText().toString());
        // INVISIBLE rather than GONE, so the copy button keeps its place in the layout.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.button_copy).getVisibility());
        screen.findViewById(R.id.button_check).performClick();
        assertEquals("No ID to register", ShadowToast.getTextOfLatestToast());
        // Without an ID, check only shows a toast and starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
