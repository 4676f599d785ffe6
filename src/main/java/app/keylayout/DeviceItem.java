/*
 * Holds one row of the device dialog: the device name, the attached InputDevice when one was found
 * by that name, the RsDevice record when known, and a type that separates hold rows from forbidden
 * rows.
 */
package app.keylayout;

import android.view.InputDevice;

import com.ro.mapping.base.protocol.RsDevice;

public class DeviceItem {
    /**
     * The two type values are distinct bit flags, but the code only compares them for equality.
     */
    public static final int TYPE_FORBID = 2048;
    public static final int TYPE_HOLD = 1024;
    private InputDevice inputDevice;
    private String name;
    private RsDevice rsDevice;
    private int type;
    /**
     * Stays 0 unless an attached InputDevice was found for the name, and the dialog treats 0 as
     * not attached.
     */
    public int deviceId;

    public String getName() {
        return this.name;
    }

    public InputDevice getInputDevice() {
        return this.inputDevice;
    }

    public RsDevice getRsDevice() {
        return this.rsDevice;
    }

    public int getType() {
        return this.type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInputDevice(InputDevice inputDevice) {
        this.inputDevice = inputDevice;
    }

    public void setRsDevice(RsDevice rsDevice) {
        this.rsDevice = rsDevice;
    }

    public void setType(int type) {
        this.type = type;
    }
}
