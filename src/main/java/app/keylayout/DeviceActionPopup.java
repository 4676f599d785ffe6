/*
 * Shows a small popup beside a device row with two actions: opening the per-device key
 * customization screen, or toggling the device between the forbidden and hold states. The
 * constructor fixes whether the item is forbidden, places the popup relative to the row and its
 * parent, and then wires both buttons, whose labels and visibility depend on that forbidden flag.
 * When the listener is an InputDeviceDialog, a toggle edits that dialog's forbidDevices map and
 * saves it to Prefs as JSON. It then swaps the key layout backup and tells GamepadManager the new
 * state. Each dismiss reports the item back through onItemChanged so the dialog can reload its
 * list.
 */
package app.keylayout;

import android.content.Intent;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.tweaks.Prefs;

import com.google.gson.Gson;
import com.ro.mapping.base.protocol.RsDevice;
import com.ro.settings.activity.InputDeviceCustomKeyActivity;

import gamepad.GamepadManager;

import java.util.Map;

public class DeviceActionPopup extends PopupWindow {
    private View contentView;
    private TextView openButton;
    private TextView toggleButton;
    private DeviceItem item;
    private DeviceActionListener listener;
    /**
     * Set once at construction from the item's type and never updated, so the popup always acts on
     * the state the item had when it was opened.
     */
    private boolean isForbidden;

    public interface DeviceActionListener {
        void onItemChanged(DeviceItem deviceItem);

        void onRequestDismiss();
    }

    public DeviceActionPopup(DeviceItem item, View anchorView, View anchorParent, DeviceActionListener listener) {
        this.item = item;
        this.listener = listener;
        // Only TYPE_FORBID counts as forbidden; any other type, including TYPE_HOLD, is handled as
        // a held device.
        this.isForbidden = item.getType() == DeviceItem.TYPE_FORBID;
        // showAt must run before bindButtons, because it inflates contentView, which bindButtons
        // searches for the two buttons.
        showAt(anchorView, anchorParent);
        bindButtons();
    }

    private void showAt(View anchorView, View parent) {
        this.contentView = LayoutInflater.from(anchorView.getContext()).inflate(2131492924, null);
        setContentView(this.contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The offset comes from the anchor's screen position relative to the parent and the
        // popup's measured height; see PopupPositionUtil for the arithmetic.
        int[] pos = PopupPositionUtil.calculatePopPosition(anchorView, this.contentView, parent, isForbidden);
        // With Gravity.TOP | Gravity.LEFT, pos is an x/y offset from the top-left corner.
        showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, pos[0], pos[1]);
    }

    private void bindButtons() {
        this.openButton = this.contentView.findViewById(2131296841);
        this.toggleButton = this.contentView.findViewById(2131296845);
        this.openButton.setOnClickListener(view -> onButtonClick(view));
        this.toggleButton.setOnClickListener(view -> onButtonClick(view));
        updateButtons();
    }

    private void onButtonClick(View view) {
        if (view == this.openButton) {
            if (this.listener != null) {
                // On the open path, the dialog is asked to close before the activity starts.
                this.listener.onRequestDismiss();
            }
            Intent intent = new Intent(this.contentView.getContext(), InputDeviceCustomKeyActivity.class);
            // Extras are added only when present, so the activity may receive either key, both or
            // neither.
            if (this.item.getInputDevice() != null) {
                intent.putExtra("inputDeviceKey", this.item.getInputDevice());
            }
            if (this.item.getRsDevice() != null) {
                intent.putExtra("rsDeviceKey", this.item.getRsDevice());
            }
            // NEW_TASK lets the activity start even when the popup's context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.contentView.getContext().startActivity(intent);
        } else if (view == this.toggleButton) {
            try {
                RsDevice device = this.item.getRsDevice();
                if (device != null) {
                    // The forbidden map lives on the dialog, so it is persisted only when the
                    // listener is that dialog; the layout swap and state change below run either
                    // way.
                    if (this.listener instanceof InputDeviceDialog) {
                        Map<String, RsDevice> forbidDevices = ((InputDeviceDialog) this.listener).forbidDevices;
                        if (this.isForbidden) {
                            forbidDevices.remove(this.item.getName());
                        } else {
                            forbidDevices.put(this.item.getName(), device);
                        }
                        // The whole map is written back under this key each time, and loadHoldList
                        // reads it again on its next refresh.
                        Prefs.putString("forbid_device_list_obj", new Gson().toJson(forbidDevices));
                    }
                    // Passes true when a held device is being forbidden and false when a forbidden
                    // one is being released.
                    new KeyLayoutPresenter(device.vendorId, device.productId, device.versionId).swapKlBackup(!this.isForbidden);
                }
                GamepadManager manager = GamepadManager.getInstance();
                // The target state is the opposite of the current one: releasing a forbidden
                // device sends 0, and forbidding a held device sends 1.
                int state = this.isForbidden ? 0 : 1;
                // This runs even when the item has no RsDevice, and the device is then identified
                // by its name alone.
                manager.setDeviceState(state, this.item.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        dismiss();
        if (this.listener != null) {
            this.listener.onRequestDismiss();
        }
        // Shown after every button press, with no callback.
        InputDeviceCustomKeyActivity.showResetConfirmDialog(this.contentView.getContext(), null);
    }

    private void updateButtons() {
        // A forbidden device has no customize action, so only the toggle remains visible.
        this.openButton.setVisibility(this.isForbidden ? View.GONE : View.VISIBLE);
        this.toggleButton.setText(this.contentView.getContext().getString(this.isForbidden ? 2131755287 : 2131755130));
    }

    /**
     * Overriding dismiss means any close, including one from the back key on this focusable popup,
     * reports the item to the listener.
     */
    public void dismiss() {
        super.dismiss();
        if (this.listener != null) {
            this.listener.onItemChanged(this.item);
        }
    }
}
