/*
 * Checks that the model checks read the product model property unless they are given a model
 * string, and that one check also accepts a match in the vendor name property.
 */
package app.tweaks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceModelsTest {
    @Test
    public void modelChecksReadTheProductModelUnlessOneIsGiven() {
        // One model string makes four of the checks true; each check without an argument reads
        // this property.
        ShadowSystemProperties.override("ro.product.model", "AYN Thor Lite");

        assertTrue(DeviceModels.isAynThorLite());
        assertTrue(DeviceModels.isAynThor());
        assertTrue(DeviceModels.isOdin2Portal());
        assertTrue(DeviceModels.isQ9Device());
        assertFalse(DeviceModels.isOdin3());
        // Given a string, a check judges that string and ignores the property.
        assertTrue(DeviceModels.isOdin3("Odin3"));
        assertFalse(DeviceModels.isAynThor("Odin3"));
    }

    @Test
    public void q9IsReadFromTheVendorName() {
        ShadowSystemProperties.override("ro.product.model", "Other");
        assertFalse(DeviceModels.isQ9Device());

        // With the model set to something else, only the vendor name property makes this check
        // true.
        ShadowSystemProperties.override("ro.vendor.retro.name", "Q9");
        assertTrue(DeviceModels.isQ9Device());
    }
}
