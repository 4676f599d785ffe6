/*
 * Each Setting subclass wraps one key and reads or writes it through the shared resolver on every
 * call. No value is cached, so a change made elsewhere shows up at the next get, and the default
 * applies only while the key is unset.
 */
package config;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The setting types of SettingKeys. Each setting is stored in Settings.System under its key:
 * booleans as 0/1, sets as a comma-joined string. init must run before the first get or set.
 */
public final class KeyMapping {
    /**
     * Null until init, so any get or set made before init passes a null resolver to
     * Settings.System.
     */
    private static ContentResolver resolver;

    public static void init(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    public abstract static class Setting {
        private final String key;

        Setting(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public static class BooleanSetting extends Setting {
        private final boolean defaultValue;

        public BooleanSetting(String key, boolean defaultValue) {
            super(key);
            this.defaultValue = defaultValue;
        }

        public boolean get() {
            // Any stored non-zero integer reads as true. An unset key falls back to the default,
            // so with default true an unset key reads 1 and returns true.
            return Settings.System.getInt(resolver, getKey(), defaultValue ? 1 : 0) != 0;
        }

        public void set(boolean value) {
            Settings.System.putInt(resolver, getKey(), value ? 1 : 0);
        }

        /**
         * A setting is locked while the system holds it on: its "_locked" flag is set.
         */
        public boolean isLocked() {
            // For keep_screen_on the flag key is keep_screen_on_locked, and an unset flag reads 0,
            // which means not locked.
            return Settings.System.getInt(resolver, getKey() + "_locked", 0) != 0;
        }

        /**
         * A setting backed by a device node is supported only where the node exists.
         */
        public boolean isSupported() {
            return true;
        }
    }

    /**
     * A boolean setting that the device applies through a node; unsupported where it is missing.
     */
    public static class NodeBooleanSetting extends BooleanSetting {
        private final String node;

        public NodeBooleanSetting(String key, boolean defaultValue, String node) {
            super(key, defaultValue);
            this.node = node;
        }

        @Override
        public boolean isSupported() {
            // The node is checked on each call, so support follows the file as it appears or goes
            // away.
            return new File(node).exists();
        }
    }

    public static class IntSetting extends Setting {
        private final int defaultValue;

        public IntSetting(String key, int defaultValue) {
            super(key);
            this.defaultValue = defaultValue;
        }

        public int get() {
            // A stored value that does not parse as an integer also yields the default.
            return Settings.System.getInt(resolver, getKey(), defaultValue);
        }

        public void set(int value) {
            Settings.System.putInt(resolver, getKey(), value);
        }

        public int getDefaultValue() {
            return defaultValue;
        }
    }

    public static class FloatSetting extends Setting {
        private final float defaultValue;

        public FloatSetting(String key, float defaultValue) {
            super(key);
            this.defaultValue = defaultValue;
        }

        public float get() {
            return Settings.System.getFloat(resolver, getKey(), defaultValue);
        }

        public void set(float value) {
            Settings.System.putFloat(resolver, getKey(), value);
        }
    }

    public static class StringSetting extends Setting {
        private final String defaultValue;

        public StringSetting(String key, String defaultValue) {
            super(key);
            this.defaultValue = defaultValue;
        }

        public String get() {
            String value = Settings.System.getString(resolver, getKey());
            // Only an unset key yields the default; a stored empty string comes back as an empty
            // string.
            return value == null ? defaultValue : value;
        }

        public void set(String value) {
            Settings.System.putString(resolver, getKey(), value);
        }

        public String getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * A comma-joined list of package names; null while nothing is stored.
     */
    public static class WhiteListSetting extends StringSetting {
        public WhiteListSetting(String key) {
            // With a null default, get returns null until something is stored.
            super(key, null);
        }
    }

    public static class SetSetting extends Setting {
        public SetSetting(String key) {
            super(key);
        }

        public Set<String> get() {
            String value = Settings.System.getString(resolver, getKey());
            Set<String> values = new HashSet<>();
            // An unset or empty value reads as an empty set; "a,b,a" reads as {a, b}, and "a,,b"
            // adds an empty string as well.
            if (!TextUtils.isEmpty(value)) {
                values.addAll(Arrays.asList(value.split(",")));
            }
            return values;
        }

        public void set(Set<String> values) {
            // An empty set stores the empty string, which reads back as an empty set. Order is not
            // kept, and a value containing a comma reads back as two values.
            Settings.System.putString(resolver, getKey(), String.join(",", values));
        }
    }
}
