/*
 * Holds resource ids for the accent, primary and primary-dark colours.
 */
package app.resources;

/**
 * Colors ids.
 *
 */

public final class ColorIds {
    public static final int colorAccent = 2131099700;
    public static final int colorPrimary = 2131099703;
    public static final int colorPrimaryDark = 2131099704;
}
