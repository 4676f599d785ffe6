/*
 * Preference, hidden from its constructor on, that chooses between Wi-Fi and ethernet by writing
 * "wifi" or "ethernet" to a persistent system property. A click inflates a two-row layout. Every
 * visible child row carries both radio buttons as keyed tags, and each row that holds a label also
 * carries the property value as its plain tag. Tapping such a row writes the value, syncs both
 * radio buttons from the property, refreshes the summary and broadcasts a connectivity-change
 * intent.
 */
package com.elrotec.settings.preference.statusbar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.Preference;

import com.ro.settings.R;

public class NetPolicyTransportOrderPreference extends Preference {

    public NetPolicyTransportOrderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVisible(false);
        setTitle(2131755524);
        updateSummary();
    }

    private void onOptionClicked(View v) {
        // Only rows tagged "wifi" or "ethernet" act. Other visible children get the listener but
        // no String tag, so their taps do nothing.
        if (v.getTag() instanceof String) {
            String tag = (String) v.getTag();

            SystemProperties.set("persist.vendor.netpolicy", tag);

            // The radio buttons are set from the property just written, not from the tag.
            syncRadioButtons(v);
            updateSummary();

            Context context = v.getContext();
            // The broadcast carries no extras; it only signals that the policy changed.
            Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            context.sendBroadcast(intent);
        }
    }

    private View buildOptionsView(Context context) {
        View view = LayoutInflater.from(context).inflate(2131492926, null);

        TextView label1 = view.findViewById(R.id.transport_label1);
        label1.setText("Wi-Fi");

        TextView label2 = view.findViewById(R.id.transport_label2);
        label2.setText(2131755263);

        RadioButton rb1 = view.findViewById(R.id.rb1);
        RadioButton rb2 = view.findViewById(R.id.rb2);
        (isWifiSelected() ? rb1 : rb2).setChecked(true);

        // store references so we can easily toggle them
        ViewGroup viewGroup = (ViewGroup) view;

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);

            // Keyed tags use resource ids as keys and are kept apart from the plain tag set below,
            // so both survive on the same row.
            if (v.getVisibility() == View.VISIBLE) {
                v.setTag(R.id.rb1, rb1);
                v.setTag(R.id.rb2, rb2);

                v.setOnClickListener(this::onOptionClicked);

                if (label1.getParent() == v) {
                    v.setTag("wifi");
                }

                if (label2.getParent() == v) {
                    v.setTag("ethernet");
                }
            }
        }

        return view;
    }

    private boolean isWifiSelected() {
        String wifi = "wifi";
        final String policy = SystemProperties.get("persist.vendor.netpolicy", wifi);
        // A missing property counts as Wi-Fi, and any value other than "wifi" counts as ethernet.
        return wifi.equals(policy);
    }

    private void syncRadioButtons(View v) {
        // toggle wifi and ethernet in the view if need
        boolean isWifiSelected = isWifiSelected();
        ((RadioButton) v.getTag(R.id.rb1)).setChecked(isWifiSelected);
        ((RadioButton) v.getTag(R.id.rb2)).setChecked(!isWifiSelected);
    }

    private void showSelectionDialog(Context context) {
        View optionsView = buildOptionsView(context);
        new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(optionsView)
                .setNegativeButton(2131755336, null)
                .show();
    }

    private void updateSummary() {
        String label = isWifiSelected() ? "Wi-Fi" : getContext().getString(2131755263);
        setSummary(label);
    }

    @Override
    protected void onClick() {
        super.onClick();
        showSelectionDialog(getContext());
    }
}
