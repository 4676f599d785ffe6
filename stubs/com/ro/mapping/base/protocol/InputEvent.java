// Stand-in for the device maker's mapping SDK (com.ro.mapping.base.protocol.InputEvent), which
// this machine cannot have: one gamepad input, a key pressed or released.
package com.ro.mapping.base.protocol;

public class InputEvent {
    /** The input id, such as "A", "L2", "HOME" or "SELECT". */
    public String id;
    public int code;
    /** The input's value: 0 while released; an analog trigger gives how far it is pressed. */
    public int value;
    private boolean pressing;

    public InputEvent(String id) {
        this.id = id;
    }

    public boolean isPressing() {
        return pressing;
    }

    public void setPressing(boolean pressing) {
        this.pressing = pressing;
    }

    public int value() {
        return value;
    }

    /** A value other than 0 means the input is pressed. */
    public void setValue(int value) {
        this.value = value;
        this.pressing = value != 0;
    }
}
