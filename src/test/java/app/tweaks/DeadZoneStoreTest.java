/*
 * Checks that dead zone values saved to their vendor file are read back over values set later, and
 * removes the file and its empty folders when the test made them.
 */
package app.tweaks;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import config.SettingKeys;

@RunWith(RobolectricTestRunner.class)
public class DeadZoneStoreTest {
    private final File file = new File("/mnt/vendor/retrostation/dead_zone_data");
    /**
     * Noted when the test instance is made, before save can create the file.
     */
    private final boolean existed = file.exists();

    @After
    public void removeTheFileIfTheTestMadeIt() {
        if (!existed) {
            // Folders that were empty before go too: delete() leaves one that holds anything.
            file.delete();
            file.getParentFile().delete();
            file.getParentFile().getParentFile().delete();
        }
    }

    @Test
    public void savedDeadZonesLoadBack() {
        SettingKeys.LEFT_JOYSTICK_DEAD_ZONE.set(0.2f);
        SettingKeys.RIGHT_JOYSTICK_DEAD_ZONE.set(0.4f);
        DeadZoneStore.save();

        SettingKeys.LEFT_JOYSTICK_DEAD_ZONE.set(0.15f);
        SettingKeys.RIGHT_JOYSTICK_DEAD_ZONE.set(0.15f);
        // The 0.15 values set just before would remain if load read nothing from the file.
        DeadZoneStore.load();

        assertEquals(0.2f, SettingKeys.LEFT_JOYSTICK_DEAD_ZONE.get(), 0f);
        assertEquals(0.4f, SettingKeys.RIGHT_JOYSTICK_DEAD_ZONE.get(), 0f);
    }
}
