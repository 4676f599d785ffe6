// Stand-in for the device maker's mapping SDK (com.ro.mapping.base.config.KeyConfig), which this
// machine cannot have: one key binding of a gamepad config.
package com.ro.mapping.base.config;

public class KeyConfig {
    /** The gamepad key id, such as "A" or "L2". */
    public String name;
    /** A KeyType. */
    public int type;
    public int targetCode;
    public int modifierCode;

    public KeyConfig(String name, int type, int targetCode, int modifierCode) {
        this.name = name;
        this.type = type;
        this.targetCode = targetCode;
        this.modifierCode = modifierCode;
    }
}
