/*
 * One class serves three list rows, and the key picks the row: exclude_key_focus_app, lock_app, or
 * any other key for the default list. The key sets the title, the visibility and the two flags
 * passed to AppWhiteListActivity. For lock_app, a tap first asks for a password checked against a
 * secure setting, and a correct entry opens a dialog that either toggles the lock flag or opens
 * the list. A long press on any row starts a two-step change: verify the current password, then
 * save a new one. onClick fills the passwordInput field, which verifyPassword and
 * focusPasswordInput read later.
 */
package com.ro.settings.preference.advanced;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceViewHolder;

import app.tweaks.DeviceModels;

import com.ro.settings.R;
import com.ro.settings.activity.AppWhiteListActivity;
import com.ro.settings.preference.base.BasePreference;

/**
 * Creates a preference that launches AppWhiteListActivity when clicked.
 */
public class AppWhiteListPreference extends BasePreference {
  /**
   * The EditText field for the password input.
   */
  private EditText passwordInput;

  public AppWhiteListPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    // Only the lock_app row depends on the device variant for visibility; for other keys this
    // constructor leaves visibility unchanged.
    if ("lock_app".equals(getKey())) {
      setVisible(DeviceModels.isVariantW());
    }

    // Title depends on which list this preference opens
    String title = context.getString(
        R.string.advanced_lock_focus_app_item_summary);
    // The title is built by replacing the item name inside a shared summary string. If that string
    // does not contain the lock_focus_app_item_name text, replace leaves it as it is.
    if ("exclude_key_focus_app".equals(getKey())) {
      title = title.replace(
          context.getString(R.string.lock_focus_app_item_name),
          context.getString(R.string.exclude_key_focus_app_item_name));
    } else if ("lock_app".equals(getKey())) {
      title = title.replace(
          context.getString(R.string.lock_focus_app_item_name),
          context.getString(R.string.lock_app_item_name));
    } else {
      // Only the default list gets a summary here; the other two keys get no summary from this
      // constructor.
      setSummary(R.string.auto_launch_summary);
    }
    setTitle(title);
  }

  /**
   * Launches the AppWhiteListActivity with the appropriate extras.
   */
  private void launchWhiteListActivity() {
    Intent intent = new Intent(getContext(), AppWhiteListActivity.class);
    // For any key other than the two named ones, both flags are false. The title built in the
    // constructor is passed along as the screen title.
    intent.putExtra("IS_EXCLUDE_KEY_FOCUS_LIST",
        "exclude_key_focus_app".equals(getKey()));
    intent.putExtra("IS_LOCK_APP_LIST",
        "lock_app".equals(getKey()));
    intent.putExtra("ACTIVITY_TITLE", getTitle());
    getContext().startActivity(intent);
  }

  /**
   * Handles long click to open the change-password dialog.
   */
  private boolean onLongClickChangePassword(View view) {
    // Returning true consumes the long press, so the normal click handler does not also fire.
    showVerifyCurrentPasswordDialog();
    return true;
  }

  /**
   * Verifies password and opens lock dialog if correct.
   */
  private void verifyPassword(DialogInterface dialog, int which) {
    // passwordInput is the field that onClick stored for the dialog that owns this OK button.
    String enteredPassword = passwordInput.getText().toString();
    // A null or empty stored value falls back to the built-in default, so the check works before
    // any password has been saved.
    String storedPassword = Settings.Secure.getString(getContext().getContentResolver(), "persist.sys.lock_app.setting.password");
    if (storedPassword == null || storedPassword.isEmpty()) {
      storedPassword = "soft1024";
    }
    // The comparison is exact and case-sensitive. On a mismatch only a toast appears, and because
    // OK has already closed the dialog, the user must tap the row again.
    if (storedPassword.equals(enteredPassword)) {
      showLockDialog();
    } else {
      Toast.makeText(getContext(), getContext().getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Focus and show keyboard for password EditText.
   */
  private void focusPasswordInput() {
    // This runs 200 ms after the dialog is shown, so the field is attached before focus and the
    // soft keyboard are requested.
    passwordInput.requestFocus();
    android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(passwordInput, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
  }

  /**
   * Shows a dialog to set a new password.
   */
  private void showPasswordSetupDialog() {
    Context context = getContext();
    // The field is created in code and captured by the OK lambda, so savePassword reads this
    // dialog's own text rather than the shared passwordInput.
    EditText newPasswordInput = new EditText(context);
    newPasswordInput.setHint(context.getString(R.string.enter_password));
    // Combining TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD masks the typed characters.
    newPasswordInput.setInputType(
        android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);

    new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.set_new_password))
        .setView(newPasswordInput)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> savePassword(newPasswordInput, context, dialog, which))
        .setNegativeButton(android.R.string.cancel, null)
        .create().show();

    // Focus the input and show keyboard
    newPasswordInput.postDelayed(() -> focusEditText(newPasswordInput, context), 200);
  }

  /**
   * Focuses and shows keyboard for an EditText.
   */
  private static void focusEditText(EditText editText, Context context) {
    // Runs on the UI thread from postDelayed. If no InputMethodManager is returned, only the
    // keyboard step is skipped.
    editText.requestFocus();
    android.view.inputmethod.InputMethodManager imm =
        (android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.showSoftInput(editText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
    }
  }

  /**
   * Toggles the lock app state and shows a toast.
   */
  private void toggleLock(boolean currentValue, DialogInterface dialog, int which) {
    // The new state is the inverse of the value captured when the lock dialog was built; the
    // setting is not read again here.
    boolean newValue = !currentValue;
    // The setting stores 1 for enabled and 0 for disabled. Writing Settings.Secure needs
    // WRITE_SECURE_SETTINGS, and without it putInt throws a SecurityException.
    Settings.Secure.putInt(getContext().getContentResolver(), "persist.sys.lock_app.enabled", newValue ? 1 : 0);
    String message = newValue ? getContext().getString(R.string.lock_app_enable_desc) : getContext().getString(R.string.lock_app_disable_desc);
    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Launches the whitelist activity if user cancels the lock dialog.
   */
  private void openWhiteListOnCancel(DialogInterface dialog, int which) {
    // After a correct password, this negative button is the route into the lock list itself, so
    // the list can be edited without toggling the lock.
    launchWhiteListActivity();
  }

  /**
   * Verifies the current password before a new one can be set.
   */
  private void verifyPasswordForChange(EditText passwordInput, Context context, DialogInterface dialog, int which) {
    // Uses the same check and fallback as verifyPassword, but reads the EditText passed in from
    // the verify dialog and leads on to the new-password dialog.
    String enteredPassword = passwordInput.getText().toString();
    String storedPassword = Settings.Secure.getString(getContext().getContentResolver(), "persist.sys.lock_app.setting.password");
    if (storedPassword == null || storedPassword.isEmpty()) {
      storedPassword = "soft1024";
    }
    if (enteredPassword.equals(storedPassword)) {
      showPasswordSetupDialog();
    } else {
      Toast.makeText(context, context.getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shows a password input dialog for verifying before changing the password.
   */
  private void showVerifyCurrentPasswordDialog() {
    Context context = getContext();
    EditText currentPasswordInput = new EditText(context);
    currentPasswordInput.setHint(context.getString(R.string.enter_current_password));
    currentPasswordInput.setInputType(
        android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);

    new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.change_password))
        .setView(currentPasswordInput)
        .setPositiveButton(context.getString(R.string.next), (dialog, which) -> verifyPasswordForChange(currentPasswordInput, context, dialog, which))
        .setNegativeButton(context.getString(R.string.dialog_cancel), null)
        .create().show();
    // Focus the input and show keyboard
    currentPasswordInput.postDelayed(() -> showKeyboardFor(currentPasswordInput, context), 200);
  }

  /**
   * Shows keyboard for an EditText.
   */
  private static void showKeyboardFor(EditText editText, Context context) {
    editText.requestFocus();
    android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
        context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.showSoftInput(editText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
    }
  }

  /**
   * Saves the password if valid, otherwise shows error.
   */
  private void savePassword(EditText passwordInput, Context context, DialogInterface dialog, int which) {
    String newPassword = passwordInput.getText().toString();
    // Length is the only rule. For example, "abc" (3 characters) is rejected with a toast and
    // nothing is stored, while any four characters, spaces included, are saved.
    if (newPassword.length() >= 4) {
      // Writes the same secure setting that both verify methods read, so the fallback default no
      // longer applies afterwards.
      Settings.Secure.putString(getContext().getContentResolver(), "persist.sys.lock_app.setting.password", newPassword);
      Toast.makeText(context, context.getString(R.string.password_set_success), Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(context, context.getString(R.string.password_too_short), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shows the lock/unlock dialog for lock_app.
   */
  private void showLockDialog() {
    // Any value other than 1, including a missing setting, counts as unlocked.
    boolean currentValue = Settings.Secure.getInt(getContext().getContentResolver(), "persist.sys.lock_app.enabled", 0) == 1;
    // The positive button toggles the lock, the negative button opens the list, and the neutral
    // button only closes the dialog.
    new AlertDialog.Builder(getContext())
        .setTitle(R.string.lock_app_dialog_title)
        .setMessage(currentValue ? R.string.lock_app_dialog_unlock_message : R.string.lock_app_dialog_lock_message)
        .setPositiveButton(currentValue ? R.string.dialog_unlock : R.string.dialog_lock, (dialog, which) -> toggleLock(currentValue, dialog, which))
        .setNegativeButton(R.string.lock_app_dialog_cancel, (dialog, which) -> openWhiteListOnCancel(dialog, which))
        .setNeutralButton(android.R.string.cancel, null)
        .show();
  }

  /**
   * Adds a long click listener to Change password function.
   */
  @Override public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    // Set on every bind on the row's whole item view, so the password-change long press works on
    // all three keys, not only lock_app.
    holder.itemView.setOnLongClickListener(this::onLongClickChangePassword);
  }

  @Override protected void onClick() {
    super.onClick();

    // Only show password dialog for lock_app
    if ("lock_app".equals(getKey())) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      // The layout is inflated without a parent because the dialog hosts it. It must contain
      // R.id.password_input, since verifyPassword reads that field without a null check. The
      // dialog is non-cancelable, so only OK or Cancel closes it.
      View dialogView = inflater.inflate(R.layout.dialog_verify_password, null);
      passwordInput = dialogView.findViewById(R.id.password_input);

      // Show password dialog
      new AlertDialog.Builder(getContext())
          .setView(dialogView)
          .setPositiveButton(android.R.string.ok, (dialog, which) -> verifyPassword(dialog, which))
          .setNegativeButton(android.R.string.cancel, null)
          .setCancelable(false)
          .create().show();

      // Focus the input and show keyboard
      dialogView.postDelayed(this::focusPasswordInput, 200);
    } else {
      // Keys other than lock_app open the list directly, with no password.
      launchWhiteListActivity();
    }
  }
}
