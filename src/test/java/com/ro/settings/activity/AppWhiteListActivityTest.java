/*
 * Robolectric tests for the white-list screen and its app picker, run in the default, lock-app and
 * exclude-key-focus modes. Each test seeds a comma-separated setting and drives the screens
 * through clicks, long clicks, menu items and key events. It then checks what the screens stored.
 * Before each test, setUp starts the Apps helper and installs three non-system packages named
 * Alpha, Beta and Gamma, and tearDown stops it. The helpers build and idle activities, find the
 * app list, inflate a screen's options menu, and pass an intent through a Parcel the way the
 * system does.
 */
package com.ro.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import app.tweaks.Apps;
import config.SettingKeys;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class AppWhiteListActivityTest {
    /**
     * Read once from the screen itself, so the expected strings are written as whatever the
     * default list is plus the packages the tests append.
     */
    private static final String DEFAULTS = AppWhiteListActivity.getDefaultWhiteList();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Apps.start();
        Apps.install(app, "pkg.a", "Alpha", false);
        Apps.install(app, "pkg.b", "Beta", false);
        Apps.install(app, "pkg.c", "Gamma", false);
    }

    @After
    public void tearDown() {
        Apps.stop();
    }

    /**
     * setup() runs the activity through create, start and resume. Idling the main looper
     * afterwards runs the work posted to it, so the list rows exist before anything is asserted.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.app_list);
    }

    /** The screen's own menu, as the action bar builds it. */
    static Menu menu(Activity activity) {
        // A PopupMenu gives a real Menu to inflate into without an action bar. The null anchor is
        // enough because the popup is never shown.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The system parcels the extras on the way to the new screen. */
    private static Intent parcelled(Intent intent) {
        // The parcel must be rewound to position 0 before it is read back. Otherwise
        // createFromParcel starts at the end of the written data. The rebuilt Intent holds freshly
        // unparcelled extras, such as the WhiteAppBean list, so a bean that does not survive
        // parcelling fails here.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void listsAddsAndDeletesTheWhiteListedApps() {
        // Only pkg.a is added beyond the defaults, and the screen then shows exactly one row,
        // Alpha, so the default entries are not listed as rows.
        SettingKeys.WHITE_LIST.set(DEFAULTS + ",pkg.a");
        ActivityController<AppWhiteListActivity> controller = Robolectric.buildActivity(AppWhiteListActivity.class).setup();
        AppWhiteListActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list(activity);
        assertEquals(1, rows.getChildCount());
        assertEquals("Alpha", ((TextView) rows.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertNotNull(((ImageView) rows.getChildAt(0).findViewById(R.id.icon)).getDrawable());

        Menu menu = menu(activity);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_add));
        // The picker gets the intent the screen started, after it has been parcelled. It offers
        // two apps, Beta and Gamma, because Alpha is already on the list.
        AddAppWhiteListActivity picker = open(AddAppWhiteListActivity.class, parcelled(shadowOf(activity).getNextStartedActivity()));
        assertEquals("Add to the white list", picker.getSupportActionBar().getTitle());
        RecyclerView offered = list(picker);
        assertEquals(2, offered.getChildCount());
        // Both offered rows are selected. OK appends them in order, which gives DEFAULTS +
        // ",pkg.a,pkg.b,pkg.c".
        offered.getChildAt(0).performClick();
        offered.getChildAt(1).performClick();
        picker.onOptionsItemSelected(menu(picker).findItem(R.id.menu_ok));
        assertEquals(DEFAULTS + ",pkg.a,pkg.b,pkg.c", SettingKeys.WHITE_LIST.get());

        // Pausing and resuming reloads the list into the same RecyclerView, which now holds the
        // three apps.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows.getChildCount());
        // A row picked and then let go with back is not deleted later.
        rows.getChildAt(0).performLongClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rows.getChildAt(1).performLongClick();
        // Row 0 was released by back, so only row 1 (pkg.b) is deleted. The white list keeps a and
        // c after the defaults, and the user list holds just the non-default entries.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_delete));
        assertEquals(DEFAULTS + ",pkg.a,pkg.c", SettingKeys.WHITE_LIST.get());
        assertEquals("pkg.a,pkg.c", SettingKeys.USER_WHITE_LIST.get());
    }

    @Test
    public void eachModeEditsItsOwnListWithoutALeadingComma() {
        // In lock mode, deleting row 0 (pkg.a) leaves "pkg.b". The same value goes both to the
        // setting and to the "locked_apps" secure setting, with no leading comma.
        SettingKeys.LOCKED_APPS.set("pkg.a,pkg.b");
        AppWhiteListActivity locked = open(AppWhiteListActivity.class,
                new Intent(app, AppWhiteListActivity.class).putExtra("IS_LOCK_APP_LIST", true));
        list(locked).getChildAt(0).performLongClick();
        locked.onOptionsItemSelected(menu(locked).findItem(R.id.menu_delete));
        assertEquals("pkg.b", SettingKeys.LOCKED_APPS.get());
        assertEquals("pkg.b", Settings.Secure.getString(app.getContentResolver(), "locked_apps"));

        // The picker is opened directly, with empty white-list and default-list extras. It
        // therefore offers all three apps, and index 2 picks pkg.c, which OK appends after the
        // stored pkg.b.
        AddAppWhiteListActivity picker = open(AddAppWhiteListActivity.class,
                new Intent(app, AddAppWhiteListActivity.class).putExtra("IS_LOCK_APP_LIST", true)
                        .putExtra("whiteList", new ArrayList<AppWhiteListActivity.WhiteAppBean>())
                        .putExtra("defaultWhiteList", new ArrayList<String>()));
        list(picker).getChildAt(2).performClick();
        picker.onOptionsItemSelected(menu(picker).findItem(R.id.menu_ok));
        assertEquals("pkg.b,pkg.c", SettingKeys.LOCKED_APPS.get());
        assertEquals("pkg.b,pkg.c", Settings.Secure.getString(app.getContentResolver(), "locked_apps"));

        // In exclude mode the screen lists the one seeded app. Destroying it leaves that list
        // unchanged, and the white list still holds only the defaults because nothing in this test
        // wrote it.
        SettingKeys.EXCLUDE_KEY_FOCUS_LIST.set("pkg.a");
        ActivityController<AppWhiteListActivity> excluded = Robolectric.buildActivity(AppWhiteListActivity.class,
                new Intent(app, AppWhiteListActivity.class).putExtra("IS_EXCLUDE_KEY_FOCUS_LIST", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(excluded.get()).getChildCount());
        excluded.destroy();
        assertEquals("pkg.a", SettingKeys.EXCLUDE_KEY_FOCUS_LIST.get());
        assertEquals(DEFAULTS, SettingKeys.WHITE_LIST.get());
    }

    @Test
    public void leavingOrSelectingAllBeforeTheListHasLoadedKeepsTheScreensWhole() {
        // Every IO task is dropped, so background loading never finishes and both screens are
        // exercised with no data loaded.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(task -> { }));
        SettingKeys.WHITE_LIST.set(DEFAULTS + ",pkg.a");
        // Leaving before the load must not write an empty or partial list over the stored one.
        Robolectric.buildActivity(AppWhiteListActivity.class).setup().destroy();
        assertEquals(DEFAULTS + ",pkg.a", SettingKeys.WHITE_LIST.get());

        AddAppWhiteListActivity picker = Robolectric.buildActivity(AddAppWhiteListActivity.class,
                new Intent(app, AddAppWhiteListActivity.class)
                        .putExtra("whiteList", new ArrayList<AppWhiteListActivity.WhiteAppBean>())
                        .putExtra("defaultWhiteList", new ArrayList<String>())).setup().get();
        // Select-all with nothing loaded must neither crash the picker nor finish it.
        picker.onOptionsItemSelected(menu(picker).findItem(R.id.menu_select));
        assertFalse(picker.isFinishing());
    }
}
