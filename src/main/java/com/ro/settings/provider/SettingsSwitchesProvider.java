/*
 * A ContentProvider that answers switch requests through call; query, insert, update and delete
 * are stubs. On creation it builds the switch controllers, keyed by class simple name, and caches
 * each controller's data bundle. A call with a key hint is routed to that controller to read or
 * change its state, and a call without one returns the cached list. A controller may ask for
 * reload, which rebuilds both the map and the cache.
 */
package com.ro.settings.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SettingsSwitchesProvider extends ContentProvider implements SwitchController.Reloadable {
    private String authority;
    /**
     * LinkedHashMap keeps registration order, so the nav bar switch, when present, comes before
     * the development switch in switchData.
     */
    private final Map<String, SwitchController> switches = new LinkedHashMap<>();
    private final List<Bundle> switchData = new ArrayList<>();

    private void registerSwitches() {
        NavBarSwitchController navBarSwitchController = new NavBarSwitchController(this.authority, this);
        // The nav bar controller is constructed either way, so its receivers are registered even
        // when it is left out of the map.
        if (navBarSwitchController.isAvailable()) {
            this.switches.put(navBarSwitchController.getKey(), navBarSwitchController);
        }
        DevelopmentSwitchController developmentSwitchController = new DevelopmentSwitchController(this.authority);
        this.switches.put(developmentSwitchController.getKey(), developmentSwitchController);
        this.switches.values().forEach(c -> this.addSwitchData(c));
    }

    private void addSwitchData(SwitchController switchController) {
        this.switchData.add(switchController.getSwitchData());
    }

    /**
     * Turns the controller's success flag into set_checked_error, so a true result gives
     * set_checked_error false.
     */
    private Bundle setCheckedResult(boolean checked, SwitchController controller) {
        boolean result = controller.setChecked(checked);
        Bundle bundle = new Bundle();
        bundle.putBoolean("set_checked_error", !result);
        return bundle;
    }

    @Override
    public void reload() {
        // Releases and removes every controller through the iterator, so the map is empty before
        // registerSwitches refills it.
        Iterator<Map.Entry<String, SwitchController>> iterator = this.switches.entrySet().iterator();
        while (iterator.hasNext()) {
            SwitchController controller = iterator.next().getValue();
            controller.release();
            iterator.remove();
        }
        this.switchData.clear();
        registerSwitches();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo providerInfo) {
        // The authority has to be set before super.attachInfo, which calls onCreate, because
        // registerSwitches builds each controller's content URI from it.
        this.authority = providerInfo.authority;
        super.attachInfo(context, providerInfo);
    }

    @Override
    public Bundle call(String authority, String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        String key = null;
        if (extras != null) {
            key = extras.getString("com.android.settings.keyhint");
        }
        // Without a key, only getSwitchData is answered, with every cached bundle; any other
        // method gets null.
        if (TextUtils.isEmpty(key)) {
            if ("getSwitchData".equals(method)) {
                bundle.putParcelableList("switch_data", this.switchData);
                return bundle;
            }
        } else {
            SwitchController controller = this.switches.get(key);
            if (controller != null) {
                switch (method) {
                    case "onCheckedChanged":
                        // extras is non-null here because the key came from it. A missing
                        // checked_state reads as false.
                        return setCheckedResult(extras.getBoolean("checked_state"), controller);
                    case "getSwitchData":
                        // Builds a fresh bundle rather than returning the cached one.
                        return controller.getSwitchData();
                    case "isChecked":
                        bundle.putBoolean("checked_state", controller.isChecked());
                        return bundle;
                    default:
                        break;
                }
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        registerSwitches();
        return true;
    }
}
