/*
 * Small PackageManager lookups: the installed version code of a package, the one setup wizard
 * package, and a new-task launch intent built from an intent action string.
 */
package app.tweaks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageHelper {
    public static long getVersionCode(Context context, String packageName) {
        // Stays -1 when the package is not installed.
        long code = -1;
        try {
            code = context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getSetupWizardPackage(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_SETUP_WIZARD);
        // System-only matching that includes disabled components and both direct-boot states finds
        // a setup wizard even when it is disabled.
        final List<ResolveInfo> resolved = context.getPackageManager().queryIntentActivities(
                intent,
                PackageManager.MATCH_SYSTEM_ONLY | PackageManager.MATCH_DIRECT_BOOT_AWARE
                        | PackageManager.MATCH_DIRECT_BOOT_UNAWARE | PackageManager.MATCH_DISABLED_COMPONENTS);
        // A result comes only from exactly one match; zero or two or more matches both give null.
        if (resolved.size() == 1) {
            return resolved.get(0).activityInfo.packageName;
        } else {
            // multiple options or none found
            return null;
        }
    }

    public static Intent buildLaunchIntent(Context context, String packageName) {
        // The packageName argument becomes the intent's action, not a package filter.
        Intent launchIntent = new Intent(packageName);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolved = pm.queryIntentActivities(launchIntent, 0);
        if (resolved.isEmpty()) {
            return null;
        }
        // Each pass overwrites the component, so the last resolved activity wins; with two
        // matches, the intent targets the second.
        for (int i = 0; i < resolved.size(); ++i) {
            var info = resolved.get(i).activityInfo;
            launchIntent.setComponent(ComponentName.createRelative(info.packageName, info.name));
        }
        // NEW_TASK lets the intent be started from a context that is not an activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }
}
