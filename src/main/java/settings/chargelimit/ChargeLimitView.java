/*
 * Builds a settings panel of four clickable rows that edit three charge-related settings, and
 * keeps the row widgets in step with those settings. Clicks only write a setting. The checkbox,
 * radio buttons and switch are set once in setupListeners and afterwards by the content observers,
 * which are registered while the view is attached to a window and removed on detach. Focus changes
 * mark the focused row's title as selected.
 */
package settings.chargelimit;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import app.tweaks.DeviceModels;
import com.ro.settings.R;
import config.SettingKeys;

public class ChargeLimitView extends FrameLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private final LinearLayout percentLayout;
    private final LinearLayout v9Layout;
    private final LinearLayout v5Layout;
    private final LinearLayout separationLayout;
    /**
     * Mirrors batteryProtectMode onto the two radio buttons, which are kept mutually exclusive by
     * hand; a value other than 0 or 1 leaves both as they were. The Handler runs on the main
     * looper, so widget updates happen on the UI thread.
     */
    private final ContentObserver modeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (SettingKeys.batteryProtectMode.get() == 0) {
                getV9A3ChargeLimitRadiobutton().setChecked(true);
                getV5A3ChargeLimitRadiobutton().setChecked(false);
            } else if (SettingKeys.batteryProtectMode.get() == 1) {
                getV9A3ChargeLimitRadiobutton().setChecked(false);
                getV5A3ChargeLimitRadiobutton().setChecked(true);
            }
        }
    };
    /**
     * Copies limitCapacityCharge to the checkbox whenever that setting changes.
     */
    private final ContentObserver percentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            getPercent80ChargeLimitCheckbox().setChecked(SettingKeys.limitCapacityCharge.get());
        }
    };
    private final ContentObserver separationObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            getChargeSeparationSwitch().setChecked(SettingKeys.chargeSeparation.get());
        }
    };

    public ChargeLimitView(Context context) {
        super(context);

        // With this view as root and attach set to true, the layout is added as a child and the
        // call returns this frame, so the row lookups below search the whole inflated tree.
        View content = LayoutInflater.from(context).inflate(R.layout.charge_limit_settings, this, true);

        percentLayout = content.findViewById(R.id.percent_limit_80);
        v9Layout = content.findViewById(R.id.v9_limit_a3);
        v5Layout = content.findViewById(R.id.v5_limit_a3);
        separationLayout = content.findViewById(R.id.charge_separation_mode);

        ((TextView) v9Layout.findViewById(R.id.v9_limit_text)).setText(context.getString(R.string.charge_limit_a3_com, getCurrentMagnitude()));
        ((TextView) v5Layout.findViewById(R.id.v5_limit_text)).setText(context.getString(R.string.charge_limit_a3_pro, getCurrentMagnitude()));

        // Runs only after all four row fields are assigned, since it attaches listeners to them
        // and reads their child widgets.
        setupListeners();
    }

    private void setupListeners() {
        percentLayout.setOnClickListener(this);
        v9Layout.setOnClickListener(this);
        v5Layout.setOnClickListener(this);
        separationLayout.setOnClickListener(this);

        percentLayout.setOnFocusChangeListener(this);
        v9Layout.setOnFocusChangeListener(this);
        v5Layout.setOnFocusChangeListener(this);
        separationLayout.setOnFocusChangeListener(this);

        // Initial sync from the stored settings, because the observers only take over once the
        // view is attached.
        getPercent80ChargeLimitCheckbox().setChecked(SettingKeys.limitCapacityCharge.get());

        if (SettingKeys.batteryProtectMode.get() == 0) {
            getV9A3ChargeLimitRadiobutton().setChecked(true);
            getV5A3ChargeLimitRadiobutton().setChecked(false);
        } else if (SettingKeys.batteryProtectMode.get() == 1) {
            getV9A3ChargeLimitRadiobutton().setChecked(false);
            getV5A3ChargeLimitRadiobutton().setChecked(true);
        }

        getChargeSeparationSwitch().setChecked(SettingKeys.chargeSeparation.get());
    }

    /**
     * Each of these getters runs findViewById inside its row on every call instead of caching the
     * widget.
     */
    private Switch getChargeSeparationSwitch() {
        return separationLayout.findViewById(R.id.split_switch);
    }

    /**
     * Fills the format placeholder in both A3 row labels: 3 when DeviceModels.isOdin3() is true
     * and 2 otherwise.
     */
    private int getCurrentMagnitude() {
        return DeviceModels.isOdin3() ? 3 : 2;
    }

    private CheckBox getPercent80ChargeLimitCheckbox() {
        return percentLayout.findViewById(R.id.set_percent_charging_limit_checkbox);
    }

    private RadioButton getV5A3ChargeLimitRadiobutton() {
        return v5Layout.findViewById(R.id.set_v5_a3_charging_limit);
    }

    private RadioButton getV9A3ChargeLimitRadiobutton() {
        return v9Layout.findViewById(R.id.set_v9_a3_charging_limit);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The true argument also reports changes to descendant URIs, and UserHandle.USER_ALL
        // delivers changes made for any user.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(SettingKeys.limitCapacityCharge.getKey()), true, percentObserver, UserHandle.USER_ALL);
        getContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(SettingKeys.batteryProtectMode.getKey()), true, modeObserver, UserHandle.USER_ALL);
        getContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(SettingKeys.chargeSeparation.getKey()), true, separationObserver, UserHandle.USER_ALL);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the four row layouts; clicks from any other view do
        // nothing.
        if (percentLayout == v) {
            // Toggles the stored value; the checkbox is then updated by percentObserver, not here.
            SettingKeys.limitCapacityCharge.set(!SettingKeys.limitCapacityCharge.get());
        } else if (v9Layout == v) {
            // Choosing a row writes 0 or 1, and modeObserver then sets both radio buttons to
            // match.
            SettingKeys.batteryProtectMode.set(0);
        } else if (v5Layout == v) {
            SettingKeys.batteryProtectMode.set(1);
        } else if (separationLayout == v) {
            SettingKeys.chargeSeparation.set(!SettingKeys.chargeSeparation.get());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Observers are removed on detach, so widget updates stop while the view is off the
        // window; a later reattach registers them again.
        getContext().getContentResolver().unregisterContentObserver(percentObserver);
        getContext().getContentResolver().unregisterContentObserver(modeObserver);
        getContext().getContentResolver().unregisterContentObserver(separationObserver);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Selects the title inside the focused row and clears it when focus leaves, the same way
        // for each of the four rows.
        if (percentLayout == v) {
            View titleView = percentLayout.findViewById(R.id.percent_limit_80_title);
            titleView.setSelected(hasFocus);
        } else if (v9Layout == v) {
            View titleView = v9Layout.findViewById(R.id.v9_limit_text);
            titleView.setSelected(hasFocus);
        } else if (v5Layout == v) {
            View titleView = v5Layout.findViewById(R.id.v5_limit_text);
            titleView.setSelected(hasFocus);
        } else if (separationLayout == v) {
            View titleView = separationLayout.findViewById(R.id.title);
            titleView.setSelected(hasFocus);
        }
    }
}
