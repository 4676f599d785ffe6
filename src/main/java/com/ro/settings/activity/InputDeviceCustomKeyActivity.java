/*
 * Lets the user remap a game controller's buttons by tapping an on-screen key view and then
 * pressing a physical key in a KeyCaptureDialog. The device in the intent extras sets up a
 * KeyLayoutPresenter, which holds the key layout entries, takes each edit through saveKeyChange
 * and writes the layout on save. Alongside that layout, a per-profile map from view keycode to
 * line text is kept in Prefs as JSON under "customized_key_map", keyed by the layout file prefix,
 * and a second JSON map stores user-chosen file names. Live key and motion events mirror the pad's
 * state onto the views. Save and Reset end the activity, after a confirmation dialog when there
 * are changes.
 */
package com.ro.settings.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.keylayout.KeyCaptureDialog;
import app.keylayout.KeyEntry;
import app.keylayout.KeyLayoutPresenter;
import app.keylayout.LookupUtils;
import app.tweaks.Prefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.base.protocol.RsDevice;
import com.ro.settings.R;
import com.ro.settings.input.JoystickButton;

import gamepad.GamepadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import input.GamepadEventListener;

public class InputDeviceCustomKeyActivity extends SettingsActivityBase implements KeyCaptureDialog.KeyCaptureListener
{
	private JoystickButton leftJoystick;
	private JoystickButton rightJoystick;
	/**
	 * Every saved profile, keyed by layout file prefix; each inner map goes from a view's keycode
	 * to the layout line text bound to it, and the whole map is persisted as JSON under
	 * "customized_key_map".
	 */
	private Map<String, Map<Integer, String>> allKeyMaps;
	/**
	 * The open capture dialog, or null once it has been dismissed.
	 */
	private KeyCaptureDialog dialog;
	private TextView statusText;
	private EditText fileNameEdit;
	/**
	 * Id of the InputDevice from the intent; stays 0 when only an RsDevice extra is given.
	 */
	private int deviceId;
	/**
	 * Set when a binding is picked or cleared; decides whether Save or Reset asks for confirmation
	 * before finishing.
	 */
	private boolean dirty;

	private TextView deviceIdText;
	private TextView deviceNameText;
	private InputDevice inputDevice;
	private RsDevice rsDevice;
	/**
	 * Bindings of the active profile; null until loadKeyMap runs in onResume, so
	 * updateKeyViewState does nothing before then.
	 */
	private Map<Integer, String> currentKeyMap;
	private KeyLayoutPresenter keyManager;

	/**
	 * Layout file prefix read in onResume; selects the entry of allKeyMaps in use.
	 */
	private String profileKey;

	/**
	 * Registered in onResume only when an RsDevice was passed; it only logs each event and returns
	 * false.
	 */
	private GamepadEventListener.GamepadEventAdapter keyEventListener =
		new GamepadEventListener.GamepadEventAdapter()
		{
			@Override
			public boolean onInputEvent(final InputEvent event) throws RemoteException
			{
				Log.d("CustomInputEvent.activity", "onInputEvent: event code = " + event.code + ",, value = " + event.value);
				return false;
			}
		};

	/**
	 * Shows whether a view's keycode has a binding in currentKeyMap: unknown keycodes and non-text
	 * views toggle the selected state, while text views switch to the secondary text colour when
	 * bound.
	 */
	private void updateKeyViewState(int clickViewKeyCode, View clickedView)
	{
		if (currentKeyMap != null) {
			boolean state = currentKeyMap.containsKey(clickViewKeyCode);
			if (clickViewKeyCode == KeyEvent.KEYCODE_UNKNOWN || !(clickedView instanceof TextView)) {
				clickedView.setSelected(state);
			} else {
				((TextView) clickedView).setTextColor(getColor(state ? R.color.secondary_text_default_material_compat : R.color.foreground_material_dark));
			}
		}
	}

	/**
	 * The same listener serves both buttons; ResetConfirmListener acts only on OK and finishes the
	 * activity either way.
	 */
	public static void showResetConfirmDialog(Context context, ResetConfirmListener listener)
	{
		new AlertDialog.Builder(context)
			.setTitle(R.string.title_action_bar_reset)
			.setMessage(R.string.confirm_reset_input_device)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.show();
	}

	/**
	 * True only when both names are non-empty and differ, e.g. "BUTTON_A" to "BUTTON_B"; a null or
	 * empty name on either side gives false.
	 */
	private boolean isKeyNameChanged(String oldName, String newName)
	{
		return !TextUtils.isEmpty(oldName) && !TextUtils.isEmpty(newName) && !TextUtils.equals(oldName, newName);
	}

	/**
	 * Drops the user-chosen name for this layout file so the default prefix is shown next time;
	 * prefs are rewritten only when an entry existed.
	 */
	private void removeCustomFileName()
	{
		Map<String, String> map = loadFileNameMap();
		if (map.containsKey(keyManager.mKlFileName)) {
			map.remove(keyManager.mKlFileName);
			Prefs.putString("customized_kl_file_name_map", new Gson().toJson(map));
		}
	}

	/**
	 * Parses the JSON map of layout file name to chosen name; a missing or empty pref yields a new
	 * empty map, so callers can always put into the result.
	 */
	private Map<String, String> loadFileNameMap()
	{
		String json = Prefs.getString("customized_kl_file_name_map", null);
		Map<String, String> map;
		if (!TextUtils.isEmpty(json)) {
			map = new Gson().fromJson(json, new TypeToken<Map<String, String>>(){}.getType());
		} else {
			map = new HashMap<>();
		}
		return map;
	}

	/**
	 * Both extras are optional; when both are present the RsDevice ids win, versionId comes only
	 * from the RsDevice, and any id not supplied stays -1. Must run after initViews because
	 * updateFileName writes into fileNameEdit.
	 */
	private void readIntentExtras()
	{
		int vendorId = -1;
		int productId = -1;
		int versionId = -1;
		if (getIntent() != null) {
			if (getIntent().hasExtra("inputDeviceKey")) {
				inputDevice = getIntent().getParcelableExtra("inputDeviceKey");
				vendorId = inputDevice.getVendorId();
				productId = inputDevice.getProductId();
				deviceId = inputDevice.getId();
			}
			if (getIntent().hasExtra("rsDeviceKey")) {
				rsDevice = getIntent().getParcelableExtra("rsDeviceKey");
				vendorId = rsDevice.vendorId;
				productId = rsDevice.productId;
				versionId = rsDevice.versionId;
			}
		}
		keyManager = new KeyLayoutPresenter(deviceId, vendorId, productId, versionId, this);
		updateFileName(false);
	}

	/**
	 * Replaces allKeyMaps from prefs and picks the profile for profileKey; with nothing stored,
	 * currentKeyMap keeps its current contents, and a missing profile becomes an empty map so
	 * later code needs no null checks.
	 */
	private void loadKeyMap()
	{
		String json = Prefs.getString("customized_key_map", null);
		if (TextUtils.isEmpty(json)) {
			allKeyMaps = new HashMap<>();
		} else {
			Map<String, Map<Integer, String>> map = new Gson().fromJson(json, new TypeToken<Map<String, Map<Integer, String>>>(){}.getType());
			allKeyMaps = map;
			currentKeyMap = map.get(profileKey);
		}
		if (currentKeyMap == null) {
			currentKeyMap = new HashMap<>();
		}
	}

	private void initViews()
	{
		fileNameEdit = findViewById(R.id.fileNameEdit);
		statusText = findViewById(R.id.tv_status);
		deviceIdText = findViewById(R.id.tv_device_id);
		deviceNameText = findViewById(R.id.tv_device_name);
		leftJoystick = findViewById(R.id.joystick_left);
		leftJoystick.setRadius(100);
		rightJoystick = findViewById(R.id.joystick_right);
		rightJoystick.setRadius(100);
		// Until a real event arrives, the status reads key 0 down and the device fields show id 0
		// and an empty name.
		statusText.setText(getString(R.string.key_event_status, "down", 0));
		showDeviceInfo(null);
	}

	private void onPickerDismissed(DialogInterface dialogInterface)
	{
		dialog = null;
	}

	/**
	 * Any view other than Save, Reset and the third id compared here opens a capture dialog
	 * anchored to that view; those three lead to finishing the activity.
	 */
	private void onViewClicked(View view)
	{
		int id = view.getId();
		if (id != R.id.btn_save && id != R.id.btn_reset && id != 2131296344) {
			dialog = new KeyCaptureDialog(this, view, deviceId);
			dialog.setTitle(R.string.dialog_input_key);
			CharSequence text;
			// Image keys are named by their content description and text keys by their text, with
			// "Joystick " in front when the view sits inside a JoystickButton.
			if (view instanceof ImageView) {
				text = view.getContentDescription();
			} else {
				StringBuilder stringBuilder = new StringBuilder();
				if (view.getParent() instanceof JoystickButton) {
					text = "Joystick ";
				} else {
					text = "";
				}
				stringBuilder.append(text);
				stringBuilder.append(((TextView)view).getText());
				text = stringBuilder.toString();
			}
			dialog.setMessage(String.format(getString(R.string.hint_input_key), text));
			// Both buttons go to onClearClicked, which ignores the negative one, so Cancel only
			// closes the dialog.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), this::onClearClicked);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.clear), this::onClearClicked);

			dialog.setOnDismissListener(dialogInterface->onPickerDismissed(dialogInterface));

			// Touching outside does not cancel, so only a key press or a dialog button ends the
			// capture.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			// Reset recomputes dirty: an empty profile has nothing to reset, so the activity just
			// finishes; for the other two views dirty stays as the edits left it.
			if (id == R.id.btn_reset) {
				dirty = !currentKeyMap.isEmpty();
			}
			if (dirty) {
				showResetConfirmDialog(this, new ResetConfirmListener(view));
			} else {
				finish();
			}
		}
	}

	/**
	 * Writes a new layout line into entry and hands it to keyManager. With no newKlTxt, the
	 * entry's original line is rewritten by replacing every occurrence of the old key name with
	 * the new one; e.g. a line "key 304 BUTTON_A" with BUTTON_A to BUTTON_B becomes "key 304
	 * BUTTON_B". A null entry does nothing.
	 */
	private void refreshKeyState(String oldFKeycodeText, String newFKeycodeText, KeyEntry entry, String newKlTxt)
	{
		if (entry != null) {
			if (TextUtils.isEmpty(newKlTxt)) {
				newKlTxt = entry.getOriginalLine().replace(oldFKeycodeText, newFKeycodeText);
			}
			entry.setNewLine(newKlTxt);
			Log.d("CustomInputEvent.activity", "refreshKeyStateChange: oldFKeycodeText = "+oldFKeycodeText+",,newFKeycodeText = "+newFKeycodeText+",,newLine = "+newKlTxt);
			keyManager.saveKeyChange(entry);
		}
	}

	/**
	 * Sets entry's line to the given text as it is, with no name replacement.
	 */
	private void refreshKeyLine(KeyEntry entry, String newKlTxt)
	{
		refreshKeyState(null, null, entry, newKlTxt);
	}

	/**
	 * Frees the first view whose binding matches the captured name: its stored line is removed
	 * from currentKeyMap, written back into entry, and the view is redrawn as unbound. Returns
	 * that stored line, or entry's original line when nothing matched, so the caller can move it
	 * to the new view.
	 */
	private String unbindKey(KeyEntry entry, String newFKeycodeText)
	{
		String originalKlTxt = entry.getOriginalLine();
		List<Integer> clickViewKeyCodes = LookupUtils.findKeysMatching(currentKeyMap, newFKeycodeText);
		if (!clickViewKeyCodes.isEmpty()) {
			int clickViewKeyCode = clickViewKeyCodes.get(0);
			originalKlTxt = currentKeyMap.remove(clickViewKeyCode);
			refreshKeyLine(entry, originalKlTxt);
			// keyCodeMaps goes from view id to keycode, so the view is found by its value; -1
			// means no view has this keycode.
			int bindingResId = LookupUtils.findKeyByValue(KeyLayoutPresenter.keyCodeMaps, clickViewKeyCode);
			if (bindingResId != -1) {
				updateKeyViewState(clickViewKeyCode, findViewById(bindingResId));
			}
		}
		return originalKlTxt;
	}

	/**
	 * Starts the layout write, then stores the active profile under profileKey and rewrites the
	 * whole JSON map.
	 */
	private void saveKeyMap()
	{
		keyManager.saveKeyLayoutAsync();
		allKeyMaps.put(profileKey, currentKeyMap);
		Prefs.putString("customized_key_map", new Gson().toJson(allKeyMaps));
	}

	/**
	 * Shows the name for this layout file. With changed false it shows the stored name, or the
	 * prefix if none is stored; with changed true it stores the edit text, or the prefix when the
	 * text is empty, and shows that.
	 */
	private void updateFileName(boolean changed)
	{
		String newFileName = keyManager.getKlFilePrefix();
		Map<String, String> map = loadFileNameMap();
		if (changed) {
			String fileName = fileNameEdit.getText().toString();
			if (!TextUtils.isEmpty(fileName)) {
				newFileName = fileName;
			}
			map.put(keyManager.mKlFileName, newFileName);
			Prefs.putString("customized_kl_file_name_map", new Gson().toJson(map));
		} else if (map.containsKey(keyManager.mKlFileName)) {
			newFileName = map.get(keyManager.mKlFileName);
		}
		fileNameEdit.setText(newFileName);
	}

	private void showDeviceInfo(InputDevice inputDevice)
	{
		showDeviceInfoWithKeyCode(inputDevice, -1);
	}

	/**
	 * A keyCode of -1 leaves the status text unchanged; a null device shows id 0 and an empty
	 * name.
	 */
	private void showDeviceInfoWithKeyCode(InputDevice inputDevice, int keyCode)
	{
		deviceIdText.setText(getString(R.string.device_id, inputDevice == null ? 0 : inputDevice.getId()));
		deviceNameText.setText(getString(R.string.device_name, inputDevice == null ? "" : inputDevice.getName()));
		if (keyCode != -1) {
			statusText.setText(getString(R.string.key_event_status, "down", keyCode));
		}
	}

	/**
	 * Mirrors a key onto its view's pressed state and the status line when the key has a view.
	 * Always returns false, so dispatchKeyEvent still passes the event on.
	 */
	private boolean handleKeyEvent(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
		int bindingResId = LookupUtils.findKeyByValue(KeyLayoutPresenter.keyCodeMaps, keyCode);
		if (bindingResId != -1) {
			findViewById(bindingResId).setPressed(isKeyDown);
			statusText.setText(getString(R.string.key_event_status, isKeyDown ? "down" : "up", keyCode));
		}
		showDeviceInfo(event.getDevice());
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.d("CustomInputEvent.activity", "dispatchKeyEvent: ----- event = " + event);
		}

		int keyCode = event.getKeyCode();
		// Starts true so the two consumed branches return it without passing the event on.
		boolean handled = true;

		// DPAD center and space are consumed here
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
			|| keyCode == KeyEvent.KEYCODE_SPACE) {
		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				   && event.getAction() == KeyEvent.ACTION_UP && fileNameEdit.isFocused()) {
			// Only the ENTER release while editing commits the name; the ENTER press goes down the
			// last branch like any other key.
			updateFileName(true);
			fileNameEdit.clearFocus();
			InputMethodManager imm = (InputMethodManager) fileNameEdit.getContext().getSystemService(
										 Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(fileNameEdit.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else {
			// handleKeyEvent always returns false, so super.dispatchKeyEvent decides the result.
			handled = handleKeyEvent(event);

			handled = handled || super.dispatchKeyEvent(event);
		}

		return handled;
	}

	@Override
	public KeyLayoutPresenter getKeyMapper()
	{
		return keyManager;
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_custom_input_event;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
		readIntentExtras();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		GamepadManager.getInstance().removeListener(keyEventListener);
		keyManager.unregisterDeviceListener();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		Log.d("CustomInputEvent.activity", "onGenericMotionEvent: event = " + event);
		// Left/right use AXIS_HAT_X and up/down AXIS_HAT_Y; ±0.5 is the press threshold on the
		// -1..1 hat range.
		findViewById(R.id.btn_dpad_l).setPressed(event.getAxisValue(MotionEvent.AXIS_HAT_X) <= -0.5D);
		findViewById(R.id.btn_dpad_r).setPressed(event.getAxisValue(MotionEvent.AXIS_HAT_X) >= 0.5D);
		findViewById(R.id.btn_dpad_u).setPressed(event.getAxisValue(MotionEvent.AXIS_HAT_Y) <= -0.5D);
		findViewById(R.id.btn_dpad_b).setPressed(event.getAxisValue(MotionEvent.AXIS_HAT_Y) >= 0.5D);
		// The left knob follows AXIS_X/AXIS_Y and the right knob AXIS_Z/AXIS_RZ; every motion
		// event moves both.
		leftJoystick.moveKnob(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
		rightJoystick.moveKnob(event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
		showDeviceInfo(event.getDevice());
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// BACK is consumed without calling super, so the default back handling in super.onKeyDown
		// is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Subscribes to USER_DEFINED_KEY events for this RsDevice's fd; without an RsDevice no
		// listener is added.
		if (rsDevice != null) {
			GamepadManager.getInstance().addListener(keyEventListener, new String[]{"USER_DEFINED_KEY", String.valueOf(rsDevice.fd)});
		}
		// profileKey must be set before loadKeyMap, which looks the profile up by it.
		profileKey = keyManager.getKlFilePrefix();
		loadKeyMap();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Hidden navigation with sticky immersive mode is set again on every focus gain, e.g.
			// after a dialog closes.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * Clears the binding of the dialog's anchor view when the positive (Clear) button is pressed.
	 * The view's tag is a keycode name turned into its keycode; if that keycode is bound, its
	 * stored line is removed, the view redrawn, and the line written back into the key entry for
	 * that name, which marks the screen dirty.
	 */
	public void onClearClicked(DialogInterface dialogInterface, int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE) {
			KeyCaptureDialog keyCaptureDialog = (KeyCaptureDialog) dialogInterface;
			View clickedView = keyCaptureDialog.getAnchorView();
			if (clickedView.getTag() instanceof String) {
				String fKeycodeText = (String) clickedView.getTag();
				int keyCode = KeyEvent.keyCodeFromString(fKeycodeText);
				Log.d("CustomInputEvent.activity", "onClick: clear one button binding -> clickViewKeyCode = " + keyCode + ",,fKeycodeText = " + fKeycodeText);
				if (currentKeyMap.containsKey(keyCode)) {
					String oldLine = currentKeyMap.remove(keyCode);
					Log.d("CustomInputEvent.activity", "onClick: oldLine = " + oldLine);
					updateKeyViewState(keyCode, clickedView);
					KeyEntry keyEntry = keyManager.getKeyEntry(fKeycodeText);
					if (keyEntry != null) {
						dirty = true;
						keyEntry.setNewLine(oldLine);
						keyManager.saveKeyChange(keyEntry);
					}
				}
			}
		}
	}
	/**
	 * Called by the capture dialog with the pressed key's name and code. The captured key is taken
	 * from whichever view held it, its line is bound to the clicked view's keycode, and the
	 * entry's line is rewritten to use the clicked view's key name when the two names differ.
	 */
	@Override
	public void onKeySelected(String keyCodeText, View clickedView, InputDevice device, int keyCode)
	{
		KeyEntry keyEntry = null;
		dirty = true;
		showDeviceInfoWithKeyCode(device, keyCode);
		String fKeycodeText = null;
		if (clickedView.getTag() instanceof String) {
			fKeycodeText = (String) clickedView.getTag();
			int clickViewKeyCode = KeyEvent.keyCodeFromString(fKeycodeText);
			keyEntry = keyManager.getKeyEntry(keyCodeText);
			if (keyEntry != null) {
				String originalKlTxt = unbindKey(keyEntry, keyCodeText);
				Log.d("CustomInputEvent.activity", "onClickKeyCode: oldFKeycodeText = "+fKeycodeText+",,clickViewKeyCode = "+clickViewKeyCode+",,originalKlTxt = "+originalKlTxt);
				// Without a KeyEntry for the captured name nothing is bound, though dirty is
				// already set.
				currentKeyMap.put(clickViewKeyCode, originalKlTxt);
				updateKeyViewState(clickViewKeyCode, clickedView);
			}
		}
		if (keyManager != null && isKeyNameChanged(keyCodeText, fKeycodeText)) {
			refreshKeyState(keyCodeText, fKeycodeText, keyEntry, null);
		}
	}

	public class ResetConfirmListener implements DialogInterface.OnClickListener
	{
		private View view;

		public ResetConfirmListener(View view)
		{
			this.view = view;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int which)
		{
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (view.getId() == R.id.btn_reset) {
					// Reset clears the active profile both in memory and in prefs, drops the
					// custom file name and resets the layout; any other view saves instead.
					currentKeyMap.clear();
					allKeyMaps.remove(profileKey);
					Prefs.putString("customized_key_map", new Gson().toJson(allKeyMaps));

					removeCustomFileName();
					keyManager.resetKeyLayout();
				} else {
					saveKeyMap();
				}
			}
			finish();
		}
	}
	/**
	 * Walks the view tree from parent, or from the window's decor view when parent is null. Each
	 * leaf TextView or ImageView is wired to onViewClicked, except fileNameEdit, which as an
	 * EditText is also a TextView. Each wired view also gets its key name from keyManager as its
	 * tag, which onClearClicked and onKeySelected read, and has its bound state redrawn.
	 */
	public void setViewListener(View parent)
	{
		if (parent == null) {
			parent = getWindow().getDecorView();
		}
		if (!(parent instanceof ViewGroup)) {
			return;
		}

		ViewGroup viewGroup = (ViewGroup) parent;
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				setViewListener(child);
			} else if ((child instanceof TextView || child instanceof ImageView)
					   && child.getId() != R.id.fileNameEdit) {
				child.setOnClickListener(view->onViewClicked(view));

				if (keyManager != null) {
					child.setTag(keyManager.getKeyNameForView(child));
				}
				updateKeyViewState(KeyLayoutPresenter.keyCodeMaps.get(child.getId()), child);
			}
		}
	}
}
