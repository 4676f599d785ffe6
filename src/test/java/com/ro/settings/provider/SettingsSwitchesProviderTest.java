/*
 * Tests SettingsSwitchesProvider through the call interface: getSwitchData lists each switch with
 * its keyhint and switch uri, while isChecked and onCheckedChanged find the switch by the keyhint
 * carried in the extras. The nav bar switch is offered only when the window manager reports a
 * navigation bar and the framework's mode integer is 2, so gestureNavigationDevice fakes both by
 * swapping WindowManagerGlobal's static service for a proxy and handing the provider a context
 * with overriding resources. The service object held before any swap is saved in a field and put
 * back after each test, so the proxy does not carry over.
 */
package com.ro.settings.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import config.SettingKeys;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchesProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is created, before any test replaces the service.
     */
    private final Object windowManager = ReflectionHelpers.getStaticField(WindowManagerGlobal.class, "sWindowManagerService");

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", windowManager);
    }

    /** The provider as the system starts it on a device with a navigation bar in gesture mode. */
    private SettingsSwitchesProvider gestureNavigationDevice() {
        // The proxy answers true for hasNavigationBar and null for every other method it is asked
        // about.
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", Proxy.newProxyInstance(
                IWindowManager.class.getClassLoader(), new Class<?>[]{IWindowManager.class},
                (proxy, method, args) -> method.getName().equals("hasNavigationBar") ? true : null));
        Resources base = app.getResources();
        // A Resources built over the app's own assets, display metrics and configuration that
        // changes only the answer for that one integer id.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getInteger(int id) {
                // The device framework's navigation bar mode: 2 is gestures.
                return id == 17694851 ? 2 : super.getInteger(id);
            }
        };
        // The wrapper hands out the overriding resources while everything else comes from the
        // application.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.ro.settings.switches";
        SettingsSwitchesProvider provider = new SettingsSwitchesProvider();
        provider.attachInfo(context, info);
        return provider;
    }

    private static Bundle checked(boolean state) {
        Bundle extras = new Bundle();
        extras.putBoolean("checked_state", state);
        return extras;
    }

    /**
     * Adds the keyhint to the given bundle and returns that same bundle, so it can wrap
     * checked(...) in a single call.
     */
    private static Bundle key(String key, Bundle extras) {
        extras.putString("com.android.settings.keyhint", key);
        return extras;
    }

    @Test
    public void listsBothSwitchesAndSetsThemThroughTheProvider() {
        SettingKeys.HIDE_NAV_BAR.set(false);
        SettingsSwitchesProvider provider = gestureNavigationDevice();

        List<String> keys = new ArrayList<>();
        for (Bundle data : provider.call("", "getSwitchData", null, null).<Bundle>getParcelableArrayList("switch_data")) {
            keys.add(data.getString("com.android.settings.keyhint"));
            assertEquals("content://com.ro.settings.switches", data.getString("com.android.settings.switch_uri"));
        }
        assertEquals(List.of("NavBarSwitchController", "DevelopmentSwitchController"), keys);
        // HIDE_NAV_BAR was set to false before the provider was made, so the nav bar switch starts
        // unchecked.
        assertFalse(provider.call("", "isChecked", null, key("NavBarSwitchController", new Bundle())).getBoolean("checked_state"));

        Bundle result = provider.call("", "onCheckedChanged", null, key("NavBarSwitchController", checked(true)));
        // A successful change reports set_checked_error as false and writes 1 to the global
        // hide_nav_bar setting.
        assertFalse(result.getBoolean("set_checked_error"));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "hide_nav_bar", 0));
        assertTrue(provider.call("", "isChecked", null, key("NavBarSwitchController", new Bundle())).getBoolean("checked_state"));

        provider.call("", "onCheckedChanged", null, key("DevelopmentSwitchController", checked(true)));
        // The development switch is set and read back through the same keyhint lookup.
        assertTrue(provider.call("", "isChecked", null, key("DevelopmentSwitchController", new Bundle())).getBoolean("checked_state"));
    }

    @Test
    public void withoutANavigationBarOnlyTheDevelopmentSwitchIsOffered() {
        // Built without the faked window manager and resources, so the provider sees no navigation
        // bar in gesture mode.
        SettingsSwitchesProvider provider = Robolectric.buildContentProvider(SettingsSwitchesProvider.class)
                .create("com.ro.settings.switches").get();

        List<Bundle> data = provider.call("", "getSwitchData", null, null).getParcelableArrayList("switch_data");
        assertEquals(1, data.size());
        assertEquals("DevelopmentSwitchController", data.get(0).getString("com.android.settings.keyhint"));
        // Changing a switch that is not offered gives back null instead of a result bundle.
        assertNull(provider.call("", "onCheckedChanged", null, key("NavBarSwitchController", checked(true))));
    }
}
