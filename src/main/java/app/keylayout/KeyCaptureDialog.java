/*
 * Waits for one key from a single input device and reports it to the hosting context. Events from
 * any other device are refused before they reach the dialog. When a key is released, its name is
 * looked up through the listener's KeyLayoutPresenter, and any name other than "UNKNOWN" goes to
 * onKeySelected with the anchor view before the dialog closes. Motion events from that device go
 * to the listener first.
 */
package app.keylayout;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class KeyCaptureDialog extends AlertDialog {
    private KeyCaptureListener listener;
    private View anchorView;
    private int deviceId;

    public interface KeyCaptureListener {
        void onKeySelected(String keyName, View anchorView, InputDevice device, int keyCode);
        KeyLayoutPresenter getKeyMapper();
        boolean onGenericMotionEvent(MotionEvent event);
    }

    public KeyCaptureDialog(Context context, View anchorView, int deviceId) {
        super(context);
        if (context instanceof KeyCaptureListener) {
            // The listener is taken only from the context; if the context does not implement
            // KeyCaptureListener, key releases are consumed and nothing is reported.
            this.listener = (KeyCaptureListener) context;
        }
        this.anchorView = anchorView;
        this.deviceId = deviceId;
    }

    private boolean isSameDevice(InputDevice device) {
        return device != null && deviceId == device.getId();
    }

    private boolean forwardMotionEvent(MotionEvent event) {
        return listener != null && listener.onGenericMotionEvent(event);
    }

    public View getAnchorView() {
        return anchorView;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Only releases are handled; a press returns false so it continues to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null) {
                String keyName = listener.getKeyMapper().getKeyName(keyCode);
                Log.d("CustomInputEvent.dialog", "onKeyEvent: " + keyName);

                if (!"UNKNOWN".equals(keyName)) {
                    listener.onKeySelected(keyName, anchorView, event.getDevice(), keyCode);
                    dismiss();
                }
            }
            // The release is consumed even when its name is unknown, and the dialog stays open for
            // another key.
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Events with no device or with another device id are not consumed here.
        if (!isSameDevice(event.getDevice())) {
            return false;
        }

        return handleKeyEvent(event.getKeyCode(), event)
                || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (!isSameDevice(event.getDevice())) {
            return false;
        }

        return forwardMotionEvent(event)
                || super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long-pressing back closes the dialog without choosing a key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }
}
