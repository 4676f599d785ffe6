/*
 * Checks the auto launch screen: it lists only the installed user apps and checks those already
 * stored. Each row click toggles its app, so the stored value holds just the apps left on.
 */
package com.ro.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ro.settings.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tweaks.Apps;
import config.SettingKeys;

@RunWith(RobolectricTestRunner.class)
public class AppAutoLaunchManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Apps.start();
    }

    @After
    public void tearDown() {
        Apps.stop();
    }

    @Test
    public void theSwitchesStoreExactlyTheUserAppsTurnedOn() throws Exception {
        Apps.install(app, "pkg.a", "Alpha", false);
        Apps.install(app, "pkg.b", "Beta", false);
        // A system app, which the list leaves out.
        Apps.install(app, "pkg.system", "System", true);
        // pkg.b starts out stored, so its switch shows as checked.
        SettingKeys.AUTO_LAUNCH_APPS.set("pkg.b");
        AppAutoLaunchManagerActivity activity = Robolectric.buildActivity(AppAutoLaunchManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Apps.idleUntil(() -> list.getChildCount() == 2);
        assertEquals(2, list.getChildCount());
        // Rows run Alpha then Beta, so row 0 is pkg.a.
        assertEquals("pkg.a", ((TextView) list.getChildAt(0).findViewById(R.id.packageTextView)).getText().toString());
        SwitchMaterial second = list.getChildAt(1).findViewById(R.id.check_box_auto_launch);
        assertTrue(second.isChecked());

        // The clicks turn pkg.a on and pkg.b off, so the stored value is pkg.a alone.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals("pkg.a", SettingKeys.AUTO_LAUNCH_APPS.get());
    }
}
