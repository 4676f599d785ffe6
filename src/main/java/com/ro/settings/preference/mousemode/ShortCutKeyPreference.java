/*
 * Records a one- or two-button gamepad shortcut for mouse mode through a modal dialog. A click, or
 * a change request forwarded by the mouse mode switch, opens the dialog; the GamepadConfigStore is
 * then suspended and a listener fills two slots, firstEvent and secondEvent, with the buttons
 * being held. After the required buttons have been held for 3000 ms, the dialog dismisses itself.
 * onDismiss then resumes the store, saves the held buttons, turns mouse mode on if this is the
 * first assignment, or unchecks the switch if nothing was recorded.
 */
package com.ro.settings.preference.mousemode;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.ro.mapping.base.protocol.InputEvent;
import com.ro.settings.preference.base.BasePreference;

import gamepad.GamepadConfigStore;
import config.SettingKeys;
import gamepad.GamepadManager;
import input.GamepadEventListener.GamepadEventAdapter;
import display.DisplayUtils;

/**
 * The class is the dismiss listener for its own dialogs and the change listener for its own
 * preference, which is how requests from the switch reach it.
 */
public class ShortCutKeyPreference extends BasePreference implements DialogInterface.OnDismissListener, Preference.OnPreferenceChangeListener {

    /**
     * Set only in onPreferenceChange. If the dialog was opened by a plain click, this stays null
     * and onDismiss cannot uncheck the switch.
     */
    private SwitchPreference mouseModeSwitch;
    /**
     * A Handler created with no arguments is bound to the looper of the thread that builds the
     * preference, so dismiss runnables run on that thread.
     */
    private final Handler handler = new Handler();
    // Store the ids of the buttons
    private InputEvent firstEvent = new InputEvent("");
    /**
     * A slot whose id is "" is free. Both dialog listeners and onDismiss read and write these two
     * slots.
     */
    private InputEvent secondEvent = new InputEvent("");
    // Buttons listened for while the shortcut dialog is open
    private static final String[] keyNames = new String[]{ "A", "B", "X", "Y", "L1", "L2", "R1", "R2", "R3", "L3", "UP", "DOWN",
            "LEFT", "RIGHT", "SELECT", "START", "HOME", "M1", "M2" };
    private boolean bothKeysHeld = false;
    private boolean oneKeyHeld = false;
    /**
     * Target width, in characters, of the title line that updateSummary pads out. It is fixed when
     * the class loads.
     */
    private static final int labelWidth = DisplayUtils.isCompactMode() ? 50 : 85;

    /**
     * Constructor sets the Setting Key, shows the preference only while mouse
     * mode is on and displays the current shortcut.
     * @param context Context
     * @param attrs Attribute Set
     */
    public ShortCutKeyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKey("mouse_mode_shortcut_key");
        setVisible(SettingKeys.MOUSE_MODE_ENABLED.get());
        // Registering itself means the switch's callChangeListener(true) lands in
        // onPreferenceChange.
        setOnPreferenceChangeListener(this);
        updateSummary();
    }

    /**
     * Clears both slots before each dialog and after a save, so holds from an earlier dialog
     * cannot leak into a new recording.
     */
    private void resetKeyEvents(){
        firstEvent.id = "";
        secondEvent.id = "";

        firstEvent.setPressing(false);
        secondEvent.setPressing(false);
    }

    /**
     * Shows the assigned keys, padded to the right, next to the title and sets the summary.
     */
    private void updateSummary() {
        final String firstInputEventName = normalizeKey(SettingKeys.SHORTCUT_FIRST_KEY.get());
        final String secondInputEventName = normalizeKey(SettingKeys.SHORTCUT_SECOND_KEY.get());

        String title = getContext().getString(2131755520);

        if (!firstInputEventName.equals("") && !secondInputEventName.equals("")) {
            // The 3 accounts for " + ". Example: labelWidth 85, a 20-character title and the keys
            // "L1" and "R1" give padding 85-20-3-2-2 = 58, so the whole line is 85 characters.
            int padding = labelWidth - title.length() - 3 - firstInputEventName.length() - secondInputEventName.length();
            title = title + createPadding(padding) + firstInputEventName + " + " + secondInputEventName;
        } else if (!firstInputEventName.equals("")) {
            title = title + createPadding(labelWidth - title.length() - firstInputEventName.length()) + firstInputEventName;
        } else if (!secondInputEventName.equals("")) {
            title = title + createPadding(labelWidth - title.length() - secondInputEventName.length()) + secondInputEventName;
        } else {
            setTitle(2131755520);
        }
        // Every branch ends here. With no keys stored, the title is just the plain resource
        // string.
        setTitle(title);
        setSummary(DisplayUtils.isCompactMode() ? 2131755311 : 2131755310);
    }


    /**
     * Called when the shortcut key preference is clicked
     */
    private void showShortcutDialog() {
        resetKeyEvents();

        final AlertDialog dialog;
        // The compact dialog has no cancel button and uses the combo listener, which also accepts
        // a single held button.
        if (DisplayUtils.isCompactMode()) {
            dialog = new AlertDialog.Builder(getContext())
                    .setTitle(2131755475)
                    .setMessage(2131755307)
                    .setOnDismissListener(this) // Call onDismiss when the Dialog is dismissed
                    .setOnKeyListener(ShortCutKeyPreference::onKeyNoCancelDialog) // Consume all key events
                    .create();
            attachComboDialogListener(dialog);
        } else {
            dialog = new AlertDialog.Builder(getContext())
                    .setTitle(2131755475)
                    .setMessage(2131755306)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnDismissListener(this) // Call onDismiss when the Dialog is dismissed
                    .setOnKeyListener(ShortCutKeyPreference::onKeyCancelDialog) // Consume all key events
                    .create();

            attachDialogListener(dialog);
        }

        // Set appropriate key listener
        GamepadConfigStore.getInstance().suspend();
        // Button events for the names in keyNames go to the store's key listener while the dialog
        // is open. The suspend is undone only by resume in onDismiss.
        GamepadManager.getInstance().addListener(GamepadConfigStore.getKeyListener(), keyNames);

        dialog.show();

    }

    /**
     * Same flow as showShortcutDialog, but the caller supplies the title and message.
     * onPreferenceChange uses it when the switch asks for keys.
     */
    private void showMessageDialog(int title, int message){
        resetKeyEvents();

        final AlertDialog dialog;
        if (DisplayUtils.isCompactMode()) {
            dialog = new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setOnDismissListener(this) // Call onDismiss when the Dialog is dismissed
                    .setOnKeyListener(ShortCutKeyPreference::onKeyNoCancelMessage) // Consume all key events
                    .create();
            attachComboDialogListener(dialog);
        } else {
            dialog = new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnDismissListener(this) // Call onDismiss when the Dialog is dismissed
                    .setOnKeyListener(ShortCutKeyPreference::onKeyCancelMessage) // Consume all key events
                    .create();
            attachDialogListener(dialog);
        }
        // Set appropriate key listener
        GamepadConfigStore.getInstance().suspend();
        GamepadManager.getInstance().addListener(GamepadConfigStore.getKeyListener(), keyNames);
        dialog.create();

        dialog.show();
    }

    @Override
    protected void onClick() {
        super.onClick();

        showShortcutDialog();
    }

    /**
     * Returns n spaces. A zero or negative n gives "", so a title longer than labelWidth is simply
     * left unpadded.
     */
    public String createPadding(int n) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Unboxing the value assumes a Boolean: null throws a NullPointerException and any other
        // type throws a ClassCastException.
        final boolean state = (boolean) newValue;
        // Stored here so that onDismiss can uncheck the switch if no keys end up assigned.
        mouseModeSwitch = findPreferenceInHierarchy("mouse_mode_switch");
        // When turned on, ask for the key combination; the change itself is never applied here
        if(state) {
            showMessageDialog(2131755545, 2131755313);
        }
        return false;
    }

    /**
     * True if at least one slot holds an id and is marked pressing. Example: L1 held in the first
     * slot and the second slot free gives true.
     */
    public boolean hasAnyKeyHeld() {
        return (firstEvent.isPressing() && !firstEvent.id.equals("")) || (secondEvent.isPressing() && !secondEvent.id.equals(""));
    }

    public boolean hasBothKeysHeld() {
        return firstEvent.isPressing() && secondEvent.isPressing() && !firstEvent.id.equals("") && !secondEvent.id.equals("");
    }

    /**
     * Non-compact listener: the dialog closes on its own only after both slots have been held for
     * 3000 ms, and releasing either button cancels the pending dismiss.
     */
    public void attachDialogListener(final AlertDialog dialog){
        GamepadConfigStore.setDialog(dialog);

        GamepadConfigStore.setEventListener(new GamepadEventAdapter() {
            // One runnable per dialog, so removeCallbacks cancels exactly the dismiss that is
            // pending for this dialog.
            private final Runnable dismissRunnable = dialog::dismiss;

            @SuppressLint("SetTextI18n")
            @Override
            public boolean onInputEvent(InputEvent event) {

                if(event.isPressing()) {
                    // A press fills the first free slot, as long as that button is not already in
                    // the other slot. A repeated press of a held button, or a third button while
                    // both slots are full, changes nothing.
                    if (firstEvent.id.equals("") && !event.id.equals(secondEvent.id)) {
                        firstEvent.id = event.id;
                        firstEvent.setValue(event.value());
                    } else if (secondEvent.id.equals("") && !event.id.equals(firstEvent.id)) {
                        secondEvent.id = event.id;
                        secondEvent.setValue(event.value());
                    }
                }

                else {
                    // A release frees only the matching slot. The other slot keeps its button, so
                    // a new press can take the freed one.
                    if (event.id.equals(firstEvent.id)) {
                        firstEvent.id = "";
                        firstEvent.setPressing(false);
                    } else if (event.id.equals(secondEvent.id)) {
                        secondEvent.id = "";
                        secondEvent.setPressing(false);
                    }
                }

                if (hasBothKeysHeld()){
                    bothKeysHeld = true;
                    oneKeyHeld = false;

                    handler.removeCallbacks(dismissRunnable);
                    // Every event while both buttons are held restarts the timer, so the dialog
                    // closes 3 s after the last such event.
                    handler.postDelayed(dismissRunnable, 3000);


                } else {

                    bothKeysHeld = false;

                    // Any state other than both buttons held cancels the pending dismiss.
                    handler.removeCallbacks(dismissRunnable);
                }

                // Returning true marks each gamepad event as consumed while recording.
                return true;
            }
        });
    }

    /**
     * Compact variant: besides the two-button case, holding a single button for 3000 ms also
     * closes the dialog, so a one-button shortcut can be saved.
     */
    public void attachComboDialogListener(final AlertDialog dialog){
        GamepadConfigStore.setDialog(dialog);

        GamepadConfigStore.setEventListener(new GamepadEventAdapter() {
            private final Runnable dismissRunnable = dialog::dismiss;

            @SuppressLint("SetTextI18n")
            @Override
            public boolean onInputEvent(InputEvent event) {

                if(event.isPressing()) {
                    if (firstEvent.id.equals("") && !event.id.equals(secondEvent.id)) {
                        firstEvent.id = event.id;
                        firstEvent.setValue(event.value());
                    } else if (secondEvent.id.equals("") && !event.id.equals(firstEvent.id)) {
                        secondEvent.id = event.id;
                        secondEvent.setValue(event.value());
                    }
                }

                else {
                    if (event.id.equals(firstEvent.id)) {
                        firstEvent.id = "";
                        firstEvent.setPressing(false);
                    } else if (event.id.equals(secondEvent.id)) {
                        secondEvent.id = "";
                        secondEvent.setPressing(false);
                    }
                }

                if (hasBothKeysHeld()){
                    bothKeysHeld = true;
                    oneKeyHeld = false;

                    handler.removeCallbacks(dismissRunnable);
                    handler.postDelayed(dismissRunnable, 3000);

                } else if (hasAnyKeyHeld()) {
                    bothKeysHeld = false;
                    oneKeyHeld = true;
                    handler.removeCallbacks(dismissRunnable);
                    handler.postDelayed(dismissRunnable, 3000);
                } else if (!hasBothKeysHeld()){
                    bothKeysHeld = false;
                    handler.removeCallbacks(dismissRunnable);
                }
                else if (!hasAnyKeyHeld()) {
                    oneKeyHeld = false;
                    handler.removeCallbacks(dismissRunnable);
                }


                return true;
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dialog reference and event listener are cleared and the store is resumed before the
        // settings are read, whatever way the dialog closed.
        GamepadConfigStore.setDialog(null);
        GamepadConfigStore.clearEventListener();
        GamepadConfigStore.getInstance().resume();

        // The old keys are read before being overwritten, to tell whether this is the first
        // assignment.
        String firstKey = SettingKeys.SHORTCUT_FIRST_KEY.get();
        String secondKey = SettingKeys.SHORTCUT_SECOND_KEY.get();

        if (hasAnyKeyHeld()){
            // Store the assigned keys in the settings
            SettingKeys.SHORTCUT_FIRST_KEY.set(firstEvent.id);
            SettingKeys.SHORTCUT_SECOND_KEY.set(secondEvent.id);

            GamepadConfigStore.getInstance().reloadShortcut();

            // Example: both old keys were "" and L1 + R1 were held, so mouse mode is turned on
            // right after the save.
            if (firstKey.equals("") && secondKey.equals("")){
                // Turn on mouse mode because no keys were assigned before.
                SettingKeys.MOUSE_MODE_ENABLED.set(true);
            }
            resetKeyEvents();
        }
        // No key was held and no keys are assigned: turn the switch back off.
        else if (mouseModeSwitch != null && firstKey.equals("") && secondKey.equals("")){
            // setChecked on the switch persists the new state through
            // MouseModeSwitchPreference.persistBoolean(false), which hides the related preferences
            // and clears the flag unless it is locked.
            mouseModeSwitch.setChecked(false);
        }

        // Refreshes the title after every outcome, including a dialog that saved nothing.
        updateSummary();
    }


    /**
     * Returns the stored key id unchanged, so the title shows the raw ids.
     */
    private String normalizeKey(String key) {
        return key;
    }

    /**
     * All four key handlers return true, so no key event, including back, reaches the dialog; the
     * dialog closes only through the timer or the cancel button where one exists.
     */
    private static boolean onKeyNoCancelMessage(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }

    private static boolean onKeyCancelMessage(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }

    private static boolean onKeyNoCancelDialog(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }

    private static boolean onKeyCancelDialog(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
