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

import config.GamepadConfigStore;
import keymap.KeyMapRefresher;
import prefs.SettingKeys;
import gamepad.GamepadManager;
import events.GamepadEventListener;

/**
 * Gamepad settings screen; it can also block gamepad input to the app while joysticks are
 * disabled.
 */
public class InputControlActivity extends SettingsActivityBase {
	/**
	 * Static, so the checkbox state and the listener outlive this activity and fragment instances.
	 */
	private static boolean joysticksDisabled;
	// Consumes every gamepad event while joysticks are disabled
	private static final GamepadEventListener gamepadListener = new GamepadEventListener.GamepadEventAdapter() {
		@Override
		public boolean handleEvent(InputEvent event) {
			// Returning true marks each event as handled, so it does not reach other consumers.
			return true;
		}
	};

	private void initInputManager() {
		KeyMapRefresher.refresh();
	}

	@Override public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Motion events with any non-zero axis are consumed here
		return event.getAxisValue(MotionEvent.AXIS_X) != 0 || event.getAxisValue(MotionEvent.AXIS_Y) != 0 || event.getAxisValue(
			MotionEvent.AXIS_Z) != 0 || event.getAxisValue(MotionEvent.AXIS_RZ) != 0 || event.getAxisValue(MotionEvent.AXIS_RX) != 0
			   || event.getAxisValue(
				MotionEvent.AXIS_RY) != 0 || event.getAxisValue(MotionEvent.AXIS_BRAKE) != 0 || event.getAxisValue(MotionEvent.AXIS_GAS) != 0 ? true : super.dispatchGenericMotionEvent(
				event);
	}

	@Override protected int getLayoutResId() {
		// -1 means no layout resource; content is the preference fragment placed in the base
		// container.
		return -1;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = this.B();
		fm.l().n(getContainerId(),
				         fm.p0().a(getClassLoader(), GamepadSettingsFragment.class.getName())).g();
		// Variants O and P skip starting the gamepad manager and applying the stored config.
		if (!DeviceModels.isVariantO() && !DeviceModels.isVariantP()) {
			GamepadManager.getInstance().start();
			initInputManager();
			if (SettingKeys.gamepadConfigEnabled.get()) {
				GamepadManager.getInstance().applyConfig(GamepadConfigStore.load());
			}
		}
	}

	public static class GamepadSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
		private CheckBoxPreference disableJoysticksPref;

		private void updateGamepadPrefs() {
			final PreferenceScreen gamepadTest = h(W(R.string.test));
			if (gamepadTest != null)
				gamepadTest.y0(PackageHelper.buildLaunchIntent(v(), "settings.atcion.start.gamepad.test"));
			final PreferenceScreen gamepadCalibration = h(W(R.string.calibration));
			if (gamepadCalibration != null)
				gamepadCalibration.y0(PackageHelper.buildLaunchIntent(v(), "settings.atcion.start.gamepad.calibration"));
		}

		private boolean onDeadZoneClick(Preference preference) {
			new MaterialSensitivityDialog(v()).display();
			return true;
		}

		private boolean onTriggerDeadZoneClick(Preference preference) {
			new CursorSensitivityDialog(v()).show();
			return true;
		}

		@Override public void U1(Bundle savedInstanceState, String rootKey) {
			// Variants L and K get a reduced preference set without the joystick checkbox or
			// dead-zone entries.
			if (DeviceModels.isVariantL() || DeviceModels.isVariantK()) {
				M1(R.xml.prefs_s905);
			} else {
				M1(R.xml.prefs);
				disableJoysticksPref = (CheckBoxPreference) h("cbDisableJoysticks");
				disableJoysticksPref.R0(joysticksDisabled);
				disableJoysticksPref.C0(this);
				PreferenceScreen dead_triggerZone = h("joystickDeadZoneRadius");
				dead_triggerZone.D0(this::onDeadZoneClick);
				// The trigger dead-zone entry is made visible only on these models.
				if (DeviceModels.isQ9Device() || DeviceModels.isVariantO() || DeviceModels.isVariantP() || DeviceModels.isVariantQ()) {
					dead_triggerZone = h("analogTriggerDeadZoneRadius");
					dead_triggerZone.K0(true);
					dead_triggerZone.D0(this::onTriggerDeadZoneClick);
				}
			}
			updateGamepadPrefs();
		}

		@Override public boolean b(Preference preference, Object newValue) {
			// A registered listener stays active until the box is unchecked, even after this
			// screen closes.
			joysticksDisabled = (boolean) newValue;
			if (joysticksDisabled) {
				// Listens on every known gamepad id so that no device's events get through.
				GamepadManager.getInstance().addListener(gamepadListener, InputId.gamepadIds.toArray(new String[InputId.gamepadIds.size()]));
			} else {
				GamepadManager.getInstance().removeListener(gamepadListener);
			}
			return true;
		}
	}
}
