package logprops;

import java.util.Arrays;
import java.util.List;

/**
 * The device's log switches: a capture sets each to true, and the collection that ends it sets
 * them back to false.
 */
public class LogProperties {
    /**
     * A fixed-size list: entries can be replaced, but add and remove throw.
     */
    public static final List<String> propertyNames = Arrays.asList(
            "sys.wifi.log.enable", "sys.logcat.capture.enable");
}
