/*
 * Hosts the main settings screen by handing its layout and lifecycle to a DefaultSettingsDelegate.
 * On pause it flushes and stops GamepadConfigStore before the delegate's pause, and on destroy it
 * releases the store. On resume the delegate receives isNavigationEnabled().
 */
package com.ro.settings.activity;

import gamepad.GamepadConfigStore;

import impl.DefaultSettingsDelegate;

import android.os.Bundle;

import delegate.SettingsDelegate;

public class MainSettingsActivity extends SettingsActivityBase
{
	private SettingsDelegate delegate = new DefaultSettingsDelegate();

	@Override
	protected int getLayoutResId()
	{
		return delegate.layoutId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		delegate.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		GamepadConfigStore.release();
		delegate.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		GamepadConfigStore.flush();
		GamepadConfigStore.stopAll();
		delegate.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		delegate.onResume(isNavigationEnabled());
	}
}
