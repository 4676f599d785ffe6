/*
 * Tells which handheld model the app runs on by comparing Android system properties, mostly
 * ro.product.model, with fixed model names. Each check that takes a varargs model compares that
 * string instead of reading the property, so a composite check can read the property once and hand
 * it down. isOdin2Portal covers the plain Portal, both Thor models and the 2P Mirror, and
 * isQ9Device adds Odin3 and the Q9 vendor name. All the variant, project and fan-type checks
 * return false as written, so isLegacyDevice is false.
 */
package app.tweaks;

import android.os.SystemProperties;
import android.text.TextUtils;

public class DeviceModels {
    /**
     * Computed once when the class loads and fixed for the life of the process; with both variant
     * checks false, it is false.
     */
    public final static boolean isLegacyDevice = isRetroHandheld();

    public static boolean isRetroHandheld() {
        return isVariantJ() || isVariantI();
    }

    public static boolean isOdin2Mirror() {
        // If the property is unset, the "unknown" default matches no model name, so the check
        // gives false.
        return TextUtils.equals("Odin2 Mirror", SystemProperties.get("ro.product.model", "unknown"));
    }

    /**
     * Only the first varargs element is used; any more are ignored, and with none the live
     * property is read.
     */
    public static boolean isOdin2PMirror(String... model) {
        return TextUtils.equals("Odin2PMirror", model.length > 0 ? model[0] : SystemProperties.get("ro.product.model", "unknown"));
    }

    public static boolean isOdin3(String... model) {
        return TextUtils.equals("Odin3", model.length > 0 ? model[0] : SystemProperties.get("ro.product.model", "unknown"));
    }

    public static boolean isQ9Mini() {
        return TextUtils.equals("Q9Mini", SystemProperties.get("ro.vendor.retro.name_sub", "unknown"));
    }

    public static boolean isOdin2Portal(String... model) {
        // The same model array goes to isAynThor and isOdin2PMirror, so all three comparisons test
        // the same string.
        return TextUtils.equals("Odin2 Portal", model.length > 0 ? model[0] : SystemProperties.get("ro.product.model", "unknown"))
                || isAynThor(model) || isOdin2PMirror(model);
    }

    public static boolean isQ9Device() {
        // The property is read once and passed as an explicit model, so the nested Portal, Thor,
        // Thor Lite, 2P Mirror and Odin3 checks do not each read it again.
        String model = SystemProperties.get("ro.product.model");
        // Reads ro.vendor.retro.name, while isQ9Mini reads ro.vendor.retro.name_sub.
        return TextUtils.equals("Q9", SystemProperties.get("ro.vendor.retro.name", "unknown")) || isOdin2Portal(model) || isOdin3(model);
    }

    public static boolean isAynThorLite(String... model) {
        // Calling equals on the literal makes a null model give false instead of throwing.
        return "AYN Thor Lite".equals(model.length > 0 ? model[0] : SystemProperties.get("ro.product.model"));
    }

    public static boolean isAynThor(String... model) {
        // The model is resolved here and passed on explicitly, so a Thor Lite also counts as a
        // Thor.
        String m = model.length > 0 ? model[0] : SystemProperties.get("ro.product.model");
        return "AYN Thor".equals(m) || isAynThorLite(m);
    }

    /**
     * Each variant check from here to isVariantB returns a constant false, so callers never take a
     * branch that depends on one, such as the usage-event fallback in
     * ProcessUtils.getForegroundPackageOrRecord.
     */
    public static boolean isVariantJ() {
        return false;
    }

    public static boolean isVariantI() {
        return false;
    }

    public static boolean isVariantH() {
        return false;
    }

    public static boolean isVariantK() {
        return false;
    }

    public static boolean isVariantX() {
        return false;
    }

    public static boolean isVariantW() {
        return false;
    }

    public static boolean isVariantV() {
        return false;
    }

    public static boolean isVariantU() {
        return false;
    }

    public static boolean isVariantT() {
        return false;
    }

    public static boolean isVariantS() {
        return false;
    }

    public static boolean isVariantR() {
        return false;
    }

    public static boolean isVariantQ() {
        return false;
    }

    public static boolean isVariantP() {
        return false;
    }

    public static boolean isVariantO() {
        return false;
    }

    public static boolean isVariantN() {
        return false;
    }

    public static boolean isVariantM() {
        return false;
    }

    public static boolean isVariantL() {
        return false;
    }

    public static boolean isVariantG() {
        return false;
    }

    public static boolean isVariantE() {
        return false;
    }

    public static boolean isVariantZ() {
        return false;
    }

    public static boolean isVariantB() {
        return false;
    }

    public static boolean isRp4pProject() {
        return false;
    }

    // Fan drivers of models that none of the checks above names; like the variant checks, false.
    public static boolean isFanInfoDevice() {
        return false;
    }

    public static boolean isSysfsFanDevice() {
        return false;
    }

    public static boolean isOdmFanDevice() {
        return false;
    }

    public static boolean isLowRangeFanDevice() {
        return false;
    }

    public static boolean isBoostFanDevice() {
        return false;
    }

    public static boolean isStepCurveDevice() {
        return false;
    }

    public static boolean isCurveFanDevice() {
        return false;
    }

    public static boolean isOtherCurveFanDevice() {
        return false;
    }
}
