/*
 * Shows the mouse-mode help layout with the base activity's behaviour.
 */
package com.ro.settings.activity;

import com.ro.settings.R;

public class MouseModeHelpActivity extends SettingsActivityBase
{

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_mouse_help;
	}

}
