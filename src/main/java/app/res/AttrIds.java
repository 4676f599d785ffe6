/*
 * Holds integer ids for attribute resources as public static final fields, read by number
 * elsewhere in the program.
 */
package app.res;

/**
 * Attribute resource ids.
 */
public final class AttrIds {

    public static final int alpha = 2130968622;

    /**
     * Left blank here and assigned in the static initializer, so unlike the fields below it is not
     * a compile-time constant: readers load it at run time instead of inlining it, and it cannot
     * appear as a switch case label.
     */
    public static final int coordinatorLayoutStyle;

    /**
     * Initialized inline, so these are compile-time constants copied into every class that reads
     * them; changing one means recompiling those readers.
     */
    public static final int font                   = 2130968903;
    public static final int fontProviderAuthority   = 2130968905;
    public static final int fontProviderCerts       = 2130968906;
    public static final int fontProviderFetchStrategy = 2130968907;
    public static final int fontProviderFetchTimeout  = 2130968908;
    public static final int fontProviderPackage       = 2130968909;
    public static final int fontProviderQuery         = 2130968910;
    public static final int fontStyle               = 2130968912;
    public static final int fontVariationSettings   = 2130968913;
    public static final int fontWeight              = 2130968914;
    public static final int keylines                = 2130968987;
    public static final int layout_anchor           = 2130968994;
    public static final int layout_anchorGravity    = 2130968995;
    public static final int layout_behavior         = 2130968996;
    public static final int layout_dodgeInsetEdges  = 2130969040;
    public static final int layout_insetEdge        = 2130969049;
    public static final int layout_keyline          = 2130969050;
    public static final int statusBarBackground     = 2130969245;
    public static final int ttcIndex                = 2130969373;

    static {
        coordinatorLayoutStyle = 2130968796;
    }
}
