/*
 * Shows a persistent audio-profile system property as the preference summary and lets the user
 * change it through two chained dialogs. A click opens a single-choice list preselected from the
 * current property. Picking an item dismisses that list and opens a confirmation dialog. Only
 * confirming writes the property and reboots the device. The stored dialog field is the one link
 * between onClick and the list callback.
 */
package com.elrotec.settings.preference.connecttv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class AudioOutputProfilePreference extends Preference {

    /**
     * Held only so the list callback can dismiss the list; it stays null until the first click.
     */
    private AlertDialog dialog;

    public AudioOutputProfilePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTitle(2131755469);
        updateSummary();
    }

    private int getAudioProfileIndex() {
        String audioprofile =
                SystemProperties.get("persist.vendor.audio.audioprofile", "0");

        // Any stored value other than "0", such as "1" or "2", maps to index 1.
        return audioprofile.equals("0") ? 0 : 1;
    }

    private void updateSummary() {
        int label = getAudioProfileIndex() == 0
                ? 2131755040
                : 2131755042;

        setSummary(getContext().getResources().getString(label));
    }

    /**
     * Writes the property before rebooting so the new profile is read on the next boot.
     */
    private void rebootWithProfile(String profile, Context context) {
        setAudioProfile(profile);
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        powerManager.reboot(null);
    }

    private void setAudioProfile(String profile) {
        SystemProperties.set("persist.vendor.audio.audioprofile",
                profile);

        int label = profile.equals("0") ? 2131755040 : 2131755042;
        setSummary(getContext().getResources().getString(label));
    }

    private void showRebootConfirmation(String profile) {
        Context context = getContext();

        new AlertDialog.Builder(context)
                .setMessage(2131755041)
                .setPositiveButton(2131755423, (dialog, which) -> rebootWithProfile(profile, context))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onClick() {
        super.onClick();

        Context context = getContext();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(2131755469);

        int checkedItem = getAudioProfileIndex();
        dialogBuilder.setSingleChoiceItems(2130903040, checkedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback's own dialog parameter shadows this field, hence the
                        // qualified access.
                        if (AudioOutputProfilePreference.this.dialog != null) {
                            AudioOutputProfilePreference.this.dialog.dismiss();
                        }

                        // The chosen position becomes the stored value, so position 1 is written
                        // as "1". Cancelling the confirmation leaves the property untouched.
                        showRebootConfirmation(String.valueOf(which));
                    }
                });

        dialogBuilder.setNegativeButton(2131755336, null);
        dialog = dialogBuilder.create();
        dialog.show();
    }
}
