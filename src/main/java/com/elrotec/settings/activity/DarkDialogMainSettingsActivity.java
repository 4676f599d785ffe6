/*
 * Empty MainSettingsActivity subclass; all of its behavior comes from the parent class.
 */
package com.elrotec.settings.activity;

import com.ro.settings.activity.MainSettingsActivity;

public class DarkDialogMainSettingsActivity extends MainSettingsActivity {

}
