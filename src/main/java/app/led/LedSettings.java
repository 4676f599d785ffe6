/*
 * Declares a settings type that adds nothing to BaseSettings.
 */
package app.led;

import settings.BaseSettings;

public class LedSettings extends BaseSettings {
}
