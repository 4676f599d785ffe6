package charging;

import config.SettingKeys;

/**
 * Charge separation as the switches change it: the setting, which ChargeSeparationTrigger writes
 * to the battery node.
 */
public final class ChargeController {

    public static void setSeparation(boolean enabled) {
        // Only the setting changes here; the node write follows from the trigger.
        SettingKeys.chargeSeparation.set(enabled);
    }
}
