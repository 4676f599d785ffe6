/*
 * Lets the user pick which gamepad button triggers each mouse-mode action: mouse-to-touch, recent
 * apps, back, zoom, home and the volume keys. Each action is a ButtonBinding that pairs a label
 * button with an icon button. The label button opens a wizard dialog that listens through
 * GamepadManager for the next button press, and the icon button clears the binding. Bindings are
 * loaded from GamepadConfigStore into a GamepadToMouseConfig, and every change rebuilds that
 * config's key list and saves it back; Reset reloads the standard mapping and Clear empties all
 * bindings.
 */
package com.ro.settings.activity;

import app.tweaks.ToastUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import gamepad.GamepadConfigStore;

import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.base.type.KeyType;
import com.ro.mapping.sdk.config.GamepadToMouseConfig;
import com.ro.mapping.sdk.config.StandardGamepadToMouseConfig;
import com.ro.settings.R;

import gamepad.GamepadManager;

import java.util.ArrayList;

import input.GamepadEventListener;

public class MouseModeMappingActivity extends SettingsActivityBase implements View.OnClickListener,
	DialogInterface.OnDismissListener
{
	/**
	 * Button names passed to GamepadManager.addListener when the wizard opens.
	 */
	private static final String[] KEY_NAMES = { "A", "B", "X", "Y", "L1", "L2", "R1", "R2", "R3", "L3", "UP", "DOWN", "LEFT", "RIGHT", "SELECT", "START" };
	/**
	 * One entry per action, built in initViews; onClick, loadMapping and saveMapping all walk it.
	 */
	ArrayList<ButtonBinding> bindings;
	private Button mouseToTouchButton;
	private Button recentAppsButton;
	private Button backButton;
	private Button zoomOutButton;
	private Button zoomInButton;
	private Button homeButton;
	private Button clearButton;
	private Button resetButton;

	private ImageButton mouseToTouchIcon;
	private ImageButton recentAppsIcon;
	private ImageButton backIcon;
	private ImageButton zoomOutIcon;
	private ImageButton zoomInIcon;
	private ImageButton homeIcon;
	private Button volumeDownButton;
	private Button volumeUpButton;
	private ImageButton volumeUpIcon;
	private ImageButton volumeDownIcon;
	private AlertDialog keyDialog;
	private GamepadToMouseConfig mouseConfig;
	/**
	 * Listener of the open wizard, or null; at most one is registered at a time, since
	 * showKeyDialog cancels the previous one first.
	 */
	private GamepadEventListener keyListener = null;
	/**
	 * Set on the first L2/R2 press in a wizard, so further press events of that trigger are
	 * swallowed until the next wizard resets the flags.
	 */
	private boolean l2Pressed = false;
	private boolean r2Pressed = false;
	/**
	 * Created on the activity's thread; used to post the duplicate-key toast.
	 */
	private Handler handler = new Handler();

	private void initViews()
	{
		mouseToTouchButton = findViewById(R.id.btn_mouse_to_touch);
		recentAppsButton = findViewById(R.id.btn_app_overview);
		backButton = findViewById(R.id.btn_back);
		homeButton = findViewById(R.id.btn_home);
		volumeDownButton = findViewById(R.id.btn_volume_down);
		volumeUpButton = findViewById(R.id.btn_b);
		homeIcon = findViewById(R.id.img_btn_home);
		volumeDownIcon = findViewById(R.id.img_btn_volume_down);
		volumeUpIcon = findViewById(R.id.img_btn_volume_up);
		zoomInButton = findViewById(R.id.btn_zoom_in);
		zoomOutButton = findViewById(R.id.btn_zoom_out);
		mouseToTouchIcon = findViewById(R.id.img_btn_mouse_to_touch);
		recentAppsIcon = findViewById(R.id.img_btn_app_overview);
		backIcon = findViewById(R.id.img_btn_back);
		zoomInIcon = findViewById(R.id.img_btn_zoom_in);
		zoomOutIcon = findViewById(R.id.img_btn_zoom_out);
		resetButton = findViewById(R.id.btn_reset);
		clearButton = findViewById(R.id.btn_clean);
		mouseToTouchButton.setOnClickListener(this);
		recentAppsButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		zoomInButton.setOnClickListener(this);
		zoomOutButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		mouseToTouchIcon.setOnClickListener(this);
		recentAppsIcon.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		zoomInIcon.setOnClickListener(this);
		zoomOutIcon.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		volumeUpButton.setOnClickListener(this);
		volumeDownButton.setOnClickListener(this);
		homeIcon.setOnClickListener(this);
		volumeUpIcon.setOnClickListener(this);
		volumeDownIcon.setOnClickListener(this);
		// The standard-button bindings differ only by targetCode, which loadMapping uses to tell
		// them apart; the zoom bindings carry their numbers as modifierCode with a targetCode of
		// 0, and mouse-to-touch has both codes 0.
		bindings = new ArrayList<>();
		bindings.add(new ButtonBinding(R.string.mouse_mode_overlay_key_mouse_to_touch, KeyType.ST_MOUSE_KEY_TO_TOUCHSCREEN, mouseToTouchButton, mouseToTouchIcon));
		bindings.add(new ButtonBinding(R.string.mouse_mode_overlay_key_apps, KeyType.ST_GAMEPAD_BUTTON_STANDARD, 0, KeyEvent.KEYCODE_APP_SWITCH, recentAppsButton, recentAppsIcon));
		bindings.add(new ButtonBinding(R.string.mouse_mode_overlay_key_back, KeyType.ST_GAMEPAD_BUTTON_STANDARD, 0, KeyEvent.KEYCODE_BACK, backButton, backIcon));
		bindings.add(new ButtonBinding(R.string.mouse_mode_overlay_key_zoom_in, KeyType.ST_TOUCHSCREEN_ZOOM_IN, 42001550, 0, zoomInButton, zoomInIcon));
		bindings.add(new ButtonBinding(R.string.mouse_mode_overlay_key_zoom_out, KeyType.ST_TOUCHSCREEN_ZOOM_OUT, 58001550, 0, zoomOutButton, zoomOutIcon));
		bindings.add(new ButtonBinding(R.string.mouse_mode_overlay_key_home, KeyType.ST_GAMEPAD_BUTTON_STANDARD, 0, KeyEvent.KEYCODE_HOME, homeButton, homeIcon));
		bindings.add(new ButtonBinding(R.string.mouse_mode_overlay_key_background_b, KeyType.ST_GAMEPAD_BUTTON_STANDARD, 0, KeyEvent.KEYCODE_VOLUME_UP, volumeUpButton, volumeUpIcon));
		bindings.add(new ButtonBinding(R.string.mouse_mode_overlay_key_volume_down, KeyType.ST_GAMEPAD_BUTTON_STANDARD, 0, KeyEvent.KEYCODE_VOLUME_DOWN, volumeDownButton, volumeDownIcon));

		// Loaded after bindings exist, since loadMapping fills them in.
		mouseConfig = new GamepadToMouseConfig(GamepadConfigStore.load());
		loadMapping(mouseConfig);
	}

	/**
	 * Only resets memory and labels; callers save afterwards.
	 */
	private void clearBindings()
	{
		for (ButtonBinding binding : bindings) {
			binding.keyName = "";
			binding.button.setText("");
		}
	}

	/**
	 * Checks every binding, including the one being set, so pressing the key a slot already has is
	 * also reported as a duplicate.
	 */
	private boolean isKeyBound(String keyName)
	{
		for (ButtonBinding binding : bindings) {
			if (keyName.equals(binding.keyName)) {
				return true;
			}
		}
		return false;
	}

	private void cancelKeyListening()
	{
		if (keyListener != null) {
			GamepadManager.getInstance().removeListener(keyListener);
			keyListener = null;
		}
	}

	/**
	 * Order matters: the trigger flags are reset and any old listener is removed before the new
	 * one is registered. The dialog eats all key events, so gamepad keys cannot press its buttons,
	 * and dismissing it by any route calls onDismiss, which unregisters the listener.
	 */
	private void showKeyDialog(final ButtonBinding target)
	{
		keyDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.mouse_mode_settings_bind_wizard_title)
					.setMessage(R.string.mouse_mode_settings_bind_wizard_text)
					.setNegativeButton(android.R.string.cancel, null)
					.setOnKeyListener(MouseModeMappingActivity::consumeKey)
					.setOnDismissListener(this)
					.create();

		r2Pressed = false;
		l2Pressed = false;
		cancelKeyListening();
		createKeyListener(target, keyDialog);
		GamepadManager.getInstance().addListener(keyListener, KEY_NAMES);
		keyDialog.show();
	}

	public void createKeyListener(final ButtonBinding target, final AlertDialog listenDialog)
	{
		keyListener = new GamepadEventListener.GamepadEventAdapter()
		{
			private void showDuplicateMessage()
			{
                ToastUtils.showText(getString(R.string.mouse_mode_settings_bind_duplicate_text));
			}

			@Override
			public boolean onInputEvent(final InputEvent event)
			{
				// Release events are ignored but still consumed; every path returns true.
				if (event.isPressing()) {
					if (("R2".equals(event.id) && r2Pressed) || ("L2".equals(event.id) && l2Pressed)) {
						return true;
					}
					if ("R2".equals(event.id)) {
						r2Pressed = true;
					}
					if ("L2".equals(event.id)) {
						l2Pressed = true;
					}
					// A duplicate keeps the dialog open and waiting for another key.
					if (isKeyBound(event.id)) {
						handler.post(()->showDuplicateMessage());
						return true;
					}
					target.keyName = event.id;
					target.button.setText(getKeyLabel(target.keyName));
					// Saves before dismissing; the dismiss then unregisters this listener through
					// onDismiss.
					saveMapping();
					listenDialog.dismiss();
				}
				return true;
			}
		};
	}

	/**
	 * Fills bindings from a config without clearing them first. Standard-button entries must match
	 * both type and targetCode; e.g. an entry of that type with targetCode KEYCODE_HOME and name
	 * "Y" sets only the home binding to "Y". Other types match on type alone, so a later entry of
	 * the same type overwrites an earlier one.
	 */
	public void loadMapping(GamepadConfig gamepadConfig)
	{
		for (KeyConfig keyConfig : gamepadConfig.keyConfigs) {
			for (ButtonBinding binding : bindings) {
				if (binding.type == keyConfig.type) {
					if (binding.type == KeyType.ST_GAMEPAD_BUTTON_STANDARD) {
						if (binding.targetCode == keyConfig.targetCode) {
							binding.button.setText(getKeyLabel(keyConfig.name));
							binding.keyName = keyConfig.name;
						}
					} else {
						binding.button.setText(getKeyLabel(keyConfig.name));
						binding.keyName = keyConfig.name;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds keyConfigs from scratch out of the non-empty bindings and saves the whole config,
	 * so the store matches what the screen shows.
	 */
	public void saveMapping()
	{
		mouseConfig.keyConfigs.clear();
		for (ButtonBinding binding : bindings) {
			if (!binding.keyName.equals("")) {
				mouseConfig.addKeyConfig(binding.keyName, binding.type, binding.targetCode, binding.modifierCode);
			}
		}
		GamepadConfigStore.save(this, mouseConfig);
	}

	@Override
	public void onClick(View view)
	{
		// Reset clears first because loadMapping leaves bindings that are absent from the standard
		// config untouched.
		if (view == resetButton) {
			clearBindings();
			loadMapping(new StandardGamepadToMouseConfig());
			saveMapping();
			return;
		}
		if (view == clearButton) {
			clearBindings();
			saveMapping();
			return;
		}
		// A label button opens the wizard for its binding; an icon button unbinds it and saves at
		// once.
		for (ButtonBinding binding : bindings) {
			if (binding.button == view) {
				showKeyDialog(binding);
			} else if (binding.iconButton == view) {
				binding.keyName = "";
				binding.button.setText("");
				saveMapping();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		cancelKeyListening();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		cancelKeyListening();
		keyDialog = null;
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_mouse_mapping;
	}

	@Override
	protected void onPause()
	{
		// Dismissing triggers onDismiss, so the capture listener does not outlive the pause.
		if (keyDialog != null) {
			keyDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		// Makes sure no capture listener is still registered once the screen is back.
		cancelKeyListening();
	}

	/**
	 * Shows the raw key name as the label.
	 */
	private String getKeyLabel(String keyName)
	{
		return keyName;
	}

	/**
	 * Consumes every key event sent to the wizard dialog.
	 */
	private static boolean consumeKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		return true;
	}

	/**
	 * One action row: button shows the bound key name and iconButton clears it. type, targetCode
	 * and modifierCode go into the saved KeyConfig, and a keyName of "" means unbound.
	 */
	public static class ButtonBinding
	{
		public Button button;
		public ImageButton iconButton;
		public String keyName = "";
		public int modifierCode = 0;
		public int stringResId;
		public int targetCode = 0;
		public int type;

		ButtonBinding(int stringResId, int type, Button button, ImageButton iconButton)
		{
			this.stringResId = stringResId;
			this.type = type;
			this.button = button;
			this.iconButton = iconButton;
		}

		ButtonBinding(int stringResId, int type, int modifierCode, int targetCode, Button button, ImageButton iconButton)
		{
			this.stringResId = stringResId;
			this.type = type;
			this.targetCode = targetCode;
			this.modifierCode = modifierCode;
			this.button = button;
			this.iconButton = iconButton;
		}
	}
}
