/*
 * Guards against accidental HOME presses on the gamepad. While preventPressHome is on and the
 * foreground activity is neither a home launcher nor in the allowed list, the first press is
 * consumed with a toast, and a second press within 2 seconds goes through. The allowed list is
 * built once in the constructor from the activities that answer a custom intent action, plus a
 * resource array. start and stop add and remove the listener with GamepadManager for HOME only.
 */
package com.ro.settings.trigger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.SystemClock;

import app.tweaks.ProcessUtils;
import app.tweaks.ToastUtils;
import config.SettingKeys;
import com.ro.mapping.base.protocol.InputEvent;
import com.ro.settings.R;
import gamepad.GamepadManager;
import input.GamepadEventListener;
import settings.SettingTrigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HomeKeyAccidentalPressTrigger implements SettingTrigger {
    private final PackageManager packageManager;
    private final Context context;
    /**
     * Built once at construction, so activities installed later are not in the list.
     */
    private List<ComponentName> allowedHomeActivities = new ArrayList<>();

    private final Handler handler = new Handler();
    private final GamepadEventListener homeKeyListener = new GamepadEventListener.GamepadEventAdapter() {
        // Set to 0 after a press is let through, so the press after that is blocked again.
        private long lastHomeEventTime = 0;

        private static void showAccidentalPressToast() {
            ToastUtils.showResource(R.string.toast_no_press_home_key_accidentally);
        }

        @Override
        public boolean onInputEvent(InputEvent event) {
            if (!(event.id.equals("HOME"))) return false;
            // Only the press-down is examined; the release is never consumed.
            if (!event.isPressing()) return false;

            ComponentName componentName = getForegroundComponent();

            if (!SettingKeys.preventPressHome.get()) return false;

            // With no known foreground component, the press is not blocked.
            if (componentName != null) {
                if (isLauncherActivity(componentName) || allowedHomeActivities.contains(componentName)) {
                    return false;
                }

                // Example: a press at 10000 ms is blocked and recorded. A press at 11500 ms is
                // 1500 ms later, so it goes through and the time resets to 0. A press at 12000 ms
                // is blocked again.
                long currentTime = SystemClock.elapsedRealtime();
                if ((currentTime - lastHomeEventTime) > 2000) { //A first press is blocked with a hint; a second press within 2 seconds goes through.
                    // Posted to the handler bound to the constructing thread's looper, so the
                    // toast is shown there.
                    handler.post(() -> showAccidentalPressToast());
                    lastHomeEventTime = currentTime;
                    return true;
                } else {
                    lastHomeEventTime = 0;
                }
            }

            return false;
        }
    };

    public HomeKeyAccidentalPressTrigger(Context context) {
        this.packageManager = context.getPackageManager();
        this.context = context;

        loadAllowedActivities(context);
    }

    private ComponentName getForegroundComponent() {
        return ProcessUtils.getForegroundComponent(context);
    }

    private void loadAllowedActivities(Context context) {
        Intent intent = new Intent("settings.atcion.prevent.press.home.accidentally");
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            allowedHomeActivities.add(ComponentName.createRelative(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        }

        String[] configActivities = context.getResources().getStringArray(R.array.custom_prevent_press_accidentally_home_app);
        for (String configActivity : configActivities) {
            ComponentName item = ComponentName.unflattenFromString(configActivity);
            // Entries already found through the intent query are not added twice.
            if (!allowedHomeActivities.contains(item)) {
                allowedHomeActivities.add(item);
            }
        }
    }

    private boolean isLauncherActivity(ComponentName name) {
        // Queried on every candidate press, so a change of default launcher takes effect at once.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        return infos.stream().anyMatch(info -> matchesComponent(name, info));
    }

    private static boolean matchesComponent(ComponentName name, ResolveInfo info) {
        return Objects.equals(info.activityInfo.getComponentName(), name);
    }

    @Override
    public void stop() {
        GamepadManager.getInstance().removeListener(homeKeyListener);
    }

    @Override
    public void start() {
        GamepadManager.getInstance().addListener(homeKeyListener, new String[]{"HOME"});
    }
}
