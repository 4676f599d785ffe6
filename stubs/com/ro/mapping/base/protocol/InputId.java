// Stand-in for the device maker's mapping SDK (com.ro.mapping.base.protocol.InputId), which this
// machine cannot have: the input ids of the device's gamepad.
package com.ro.mapping.base.protocol;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public final class InputId {
    public static final Collection<String> gamepadIds = Collections.unmodifiableList(Arrays.asList(
            "A", "B", "X", "Y", "L1", "L2", "R1", "R2", "L3", "R3", "UP", "DOWN", "LEFT", "RIGHT",
            "SELECT", "START", "HOME", "M1", "M2"));
}
