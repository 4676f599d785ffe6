/*
 * Opens the factory settings list and checks that it holds exactly one entry, "Logs". Clicking
 * that entry must start LogcatFactoryActivity.
 */
package com.ro.settings.factory.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FactorySettingsActivityTest {
    @Test
    public void listsTheActivitiesOfTheFactoryActionAndStartsThePickedOne() {
        FactorySettingsActivity activity =
                Robolectric.buildActivity(FactorySettingsActivity.class).setup().get();
        ListView list = activity.getListView();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Logs", list.getAdapter().getItem(0).toString());
        // The click goes through the list's item-click handling, and the intent that was started
        // is then read back from the activity's shadow.
        shadowOf(list).performItemClick(0);
        assertEquals(LogcatFactoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
