package command;

import android.os.Binder;

/**
 * The base of the settings command binders that ExternalControlManager hands to other apps.
 */
public class SettingsCommandBase extends Binder {
}
