/*
 * Static access to one SharedPreferences instance; init or initWithName must run before any getter
 * or putter, because they all use the static prefs field.
 */
package app.tweaks;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private static SharedPreferences prefs;

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static SharedPreferences getPreferences() {
        return prefs;
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void init(Context ctx) {
        // Uses the preferences file named "config".
        initWithName(ctx, "config");
    }

    public static void initWithName(Context ctx, String name) {
        prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean putBoolean(String key, boolean value) {
        // commit writes synchronously and returns whether the write succeeded, unlike apply.
        return prefs.edit().putBoolean(key, value).commit();
    }

    public static boolean putString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }
}
