/*
 * A subclass of SettingsCommandBase that adds no members of its own.
 */
package app.ixratro;

import command.SettingsCommandBase;

public class ExtraCommandHandler extends SettingsCommandBase {

}
