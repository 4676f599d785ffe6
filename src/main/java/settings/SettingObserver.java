/*
 * Turns system-setting changes, observed for all users, into subclass callbacks: a single setting
 * reports through onSettingChanged, and several settings report through onSettingUriChanged with
 * the changed URI. Overridable hooks decide whether boot and screen broadcast triggers are created
 * in the constructor, whether start delivers initial callbacks, and whether boot counts as a
 * change. stop unregisters the observer and any triggers.
 */
package settings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;

import com.ro.settings.trigger.library.BroadcastTrigger;

public abstract class SettingObserver extends ContentObserver implements SettingTrigger {
    private final ContentResolver resolver;
    private final String settingName;
    /**
     * Set only by the varargs constructor, after delegation; it stays null for the single-name
     * constructor, which switches callbacks to the no-URI form.
     */
    private String[] settingNames;
    private BootTrigger bootTrigger;
    private ScreenTrigger screenTrigger;

    public SettingObserver(Context context, String settingName) {
        // The no-argument Handler binds to the calling thread's Looper, so construction needs a
        // Looper thread, and onChange runs on that thread.
        super(new Handler());

        resolver = context.getApplicationContext().getContentResolver();
        this.settingName = settingName;

        // These hooks run inside this constructor, before subclass fields are set, so overrides
        // must not rely on those fields; settingNames is also still null here.
        if (usesBootTrigger()) {
            bootTrigger = new BootTrigger(context, this);
            bootTrigger.start();
        }

        if (usesScreenTrigger()) {
            screenTrigger = new ScreenTrigger(context, this);
            screenTrigger.start();
        }
    }

    @Override
    public void stop() {
        resolver.unregisterContentObserver(this);
        if (usesBootTrigger() && bootTrigger != null) {
            bootTrigger.stop();
        }
        if (usesScreenTrigger() && screenTrigger != null) {
            screenTrigger.stop();
        }
    }

    @Override
    public void start() {
        // The first name is always registered; notifyForDescendants is true, and USER_ALL covers
        // every user's value.
        resolver.registerContentObserver(Settings.System.getUriFor(settingName),
                true, this, UserHandle.USER_ALL);

        if (settingNames != null && settingNames.length > 1) {
            // Index 0 is skipped because it equals settingName, which is registered above.
            for (int i = 1; i < settingNames.length; i++) {
                resolver.registerContentObserver(
                        Settings.System.getUriFor(settingNames[i]),
                        true, this, UserHandle.USER_ALL);
            }
        }

        if (notifyOnStart()) {
            // The initial callbacks follow the same one-versus-many split as onChange, with one
            // URI per name, the first included.
            if (settingNames != null && settingNames.length > 1) {
                for (String name : settingNames) {
                    onSettingUriChanged(Settings.System.getUriFor(name));
                }
            } else {
                onSettingChanged();
            }
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // A one-element list behaves like the single-name constructor.
        if (settingNames != null && settingNames.length > 1) {
            onSettingUriChanged(uri);
        } else {
            onSettingChanged();
        }
    }

    /**
     * Throws on an empty array, since element 0 becomes the primary setting; the triggers are
     * already running before the full list is stored.
     */
    protected SettingObserver(Context context, String... settingNames) {
        this(context, settingNames[0]);
        this.settingNames = settingNames;
    }

    public void onSettingChanged() {
        // stub, to be overridden
    }

    public void onSettingUriChanged(Uri uri) {
        // stub, to be overridden
    }

    protected boolean usesBootTrigger() {
        return false;
    }

    protected boolean usesScreenTrigger() {
        return false;
    }

    /**
     * Override to skip the initial callbacks that start makes.
     */
    protected boolean notifyOnStart() {
        return true;
    }

    /**
     * Override to return false so that a completed boot causes no setting callbacks.
     */
    protected boolean shouldNotifyOnBoot() {
        return true;
    }

    private static class BootTrigger extends BroadcastTrigger {

        private SettingObserver owner;

        public BootTrigger(Context context, SettingObserver owner) {
            super(context);

            this.owner = owner;
        }

        @Override
        public IntentFilter createIntentFilter() {
            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            filter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY);

            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Boot is treated as a possible setting change unless the subclass opts out, reported
            // as at start; the raw intent is forwarded either way.
            if (owner.shouldNotifyOnBoot()) {
                if (owner.settingNames != null && owner.settingNames.length > 1) {
                    for (String name : owner.settingNames) {
                        owner.onSettingUriChanged(Settings.System.getUriFor(name));
                    }
                } else {
                    owner.onSettingChanged();
                }
            }

            owner.onReceive(context, intent);
        }
    }

    /**
     * Forwards screen on, screen off and shutdown broadcasts to onReceive only; unlike the boot
     * trigger, it makes no setting callbacks.
     */
    private static class ScreenTrigger extends BroadcastTrigger {

        private SettingObserver owner;

        public ScreenTrigger(Context context, SettingObserver owner) {
            super(context);

            this.owner = owner;
        }

        @Override
        public IntentFilter createIntentFilter() {
            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SHUTDOWN);

            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            owner.onReceive(context, intent);
        }
    }
}
