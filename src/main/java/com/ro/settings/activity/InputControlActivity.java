/*
 * Hosts the gamepad preference fragment and, except on variants O and P, starts GamepadManager and
 * refreshes the key map when opened. The disable-joysticks checkbox registers a shared static
 * listener that consumes events for every gamepad input ID. The activity itself swallows generic
 * motion events that have any non-zero stick or trigger axis. Because joysticksDisabled and the
 * listener are static, the checkbox state and its registration outlive individual activity and
 * fragment instances.
 */
package com.ro.settings.activity;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.settings.ui.CursorSensitivityDialog;
import app.settings.ui.MaterialSensitivityDialog;
import app.tweaks.DeviceModels;
import app.tweaks.PackageHelper;

import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.base.protocol.InputId;
import com.ro.settings.R;

import gamepad.GamepadConfigStore;
import keymap.KeyMapRefresher;
import config.SettingKeys;
import gamepad.GamepadManager;
import input.GamepadEventListener;

public class InputControlActivity extends SettingsActivityBase {
	/**
	 * Held only in memory, so it survives activity recreation within the process but returns to
	 * false in a new process. The fragment reads it to initialise the checkbox.
	 */
	private static boolean joysticksDisabled;
	// Consumes every gamepad event while joysticks are disabled
	private static final GamepadEventListener gamepadListener = new GamepadEventListener.GamepadEventAdapter() {
		@Override
		public boolean onInputEvent(InputEvent event) {
			return true;
		}
	};

	private void refreshKeyMap() {
		KeyMapRefresher.refresh();
	}

	@Override public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Motion events with any non-zero axis are consumed here
		return event.getAxisValue(MotionEvent.AXIS_X) != 0 || event.getAxisValue(MotionEvent.AXIS_Y) != 0 || event.getAxisValue(
			MotionEvent.AXIS_Z) != 0 || event.getAxisValue(MotionEvent.AXIS_RZ) != 0 || event.getAxisValue(MotionEvent.AXIS_RX) != 0
			   || event.getAxisValue(
				MotionEvent.AXIS_RY) != 0 || event.getAxisValue(MotionEvent.AXIS_BRAKE) != 0 || event.getAxisValue(MotionEvent.AXIS_GAS) != 0 || super.dispatchGenericMotionEvent(
				event);
	}

	@Override protected int getLayoutResId() {
		// No layout resource is given here. onCreate fills getContainerId() with the preference
		// fragment instead.
		return -1;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is instantiated through the FragmentFactory by class name, so
		// GamepadSettingsFragment must keep a public no-argument constructor.
		fm.beginTransaction().replace(getContainerId(),
				         fm.getFragmentFactory().instantiate(getClassLoader(), GamepadSettingsFragment.class.getName())).commit();
		// Variants O and P skip starting the manager and refreshing the key map. Elsewhere the
		// stored gamepad config is applied only while mouse mode is on.
		if (!DeviceModels.isVariantO() && !DeviceModels.isVariantP()) {
			GamepadManager.getInstance().start();
			refreshKeyMap();
			if (SettingKeys.MOUSE_MODE_ENABLED.get()) {
				GamepadManager.getInstance().setConfig(GamepadConfigStore.load());
			}
		}
	}

	public static class GamepadSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
		private CheckBoxPreference disableJoysticksPref;

		private void updateGamepadPrefs() {
			// Either screen may be absent from the loaded XML, so a null lookup is skipped. Each
			// screen found gets a launch intent built for its own action string.
			final PreferenceScreen gamepadTest = findPreference(getString(R.string.test));
			if (gamepadTest != null)
				gamepadTest.setIntent(PackageHelper.buildLaunchIntent(getContext(), "settings.atcion.start.gamepad.test"));
			final PreferenceScreen gamepadCalibration = findPreference(getString(R.string.calibration));
			if (gamepadCalibration != null)
				gamepadCalibration.setIntent(PackageHelper.buildLaunchIntent(getContext(), "settings.atcion.start.gamepad.calibration"));
		}

		private boolean onDeadZoneClick(Preference preference) {
			new MaterialSensitivityDialog(getContext()).show();
			return true;
		}

		private boolean onTriggerDeadZoneClick(Preference preference) {
			new CursorSensitivityDialog(getContext()).show();
			return true;
		}

		@Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// Variants L and K load prefs_s905 and skip the checkbox and dead-zone wiring, so
			// disableJoysticksPref stays null there.
			if (DeviceModels.isVariantL() || DeviceModels.isVariantK()) {
				addPreferencesFromResource(R.xml.prefs_s905);
			} else {
				addPreferencesFromResource(R.xml.prefs);
				disableJoysticksPref = findPreference("cbDisableJoysticks");
				disableJoysticksPref.setChecked(joysticksDisabled);
				disableJoysticksPref.setOnPreferenceChangeListener(this);
				PreferenceScreen deadZonePref = findPreference("joystickDeadZoneRadius");
				deadZonePref.setOnPreferenceClickListener(this::onDeadZoneClick);
				// The trigger dead-zone entry is made visible and clickable only on these models.
				// Elsewhere it keeps whatever visibility the XML gives it.
				if (DeviceModels.isQ9Device() || DeviceModels.isVariantO() || DeviceModels.isVariantP() || DeviceModels.isVariantQ()) {
					deadZonePref = findPreference("analogTriggerDeadZoneRadius");
					deadZonePref.setVisible(true);
					deadZonePref.setOnPreferenceClickListener(this::onTriggerDeadZoneClick);
				}
			}
			updateGamepadPrefs();
		}

		@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Returning true lets the checkbox store the new value. When checked, the shared
			// listener is added for every ID in InputId.gamepadIds, and unchecking removes it
			// again.
			joysticksDisabled = (boolean) newValue;
			if (joysticksDisabled) {
				GamepadManager.getInstance().addListener(gamepadListener, InputId.gamepadIds.toArray(new String[InputId.gamepadIds.size()]));
			} else {
				GamepadManager.getInstance().removeListener(gamepadListener);
			}
			return true;
		}
	}
}
