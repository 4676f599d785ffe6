/*
 * Lists gamepads in two tabs, held devices and forbidden devices, and a tap on a row opens a
 * DeviceActionPopup for it. Both lists come from GamepadManager and are rebuilt into one shared
 * items list that the adapter reads directly, so each reload clears the list and notifies the
 * adapter. Only loadHoldList loads the forbidden map from Prefs; the constructor runs it first,
 * and the popup writes to that same public map. An InputManager listener registered in the
 * constructor drops removed devices and closes the dialog, and dismiss unregisters it.
 */
package app.keylayout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.input.InputManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.tweaks.Prefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ro.mapping.base.protocol.RsDevice;

import gamepad.GamepadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class InputDeviceDialog extends Dialog implements View.OnClickListener, DeviceActionPopup.DeviceActionListener {

    /**
     * Maps a name to its RsDevice for forbidden devices and is shared with DeviceActionPopup; it
     * stays null until loadHoldList has run.
     */
    public Map<String, RsDevice> forbidDevices;


    /**
     * Reads the dialog's own items list without copying it, so changes to that list appear after
     * notifyDataSetChanged.
     */
    private static class DeviceListAdapter extends BaseAdapter {
        private List<DeviceItem> items;
        private LayoutInflater inflater;
        protected Context context;

        protected DeviceListAdapter(Context context, List<DeviceItem> items) {
            this.context = context;
            this.items = items;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null
                    ? convertView
                    : this.inflater.inflate(2131492936, parent, false);
            DeviceItem device = this.items.get(position);
            ((TextView) view.findViewById(2131296842)).setText(device.getName());
            // The item is stored as the row's tag so that onItemClick can get it back from the
            // clicked view.
            view.setTag(device);
            return view;
        }
    }

    private DeviceListAdapter adapter;
    private View contentView;
    private ListView deviceList;
    /**
     * A copy-on-write list, so iterating it, as containsDeviceId does, never throws while another
     * call changes it.
     */
    private List<DeviceItem> items = new CopyOnWriteArrayList<>();
    private TextView holdTab;
    private TextView forbidTab;

    /**
     * Registered with a null handler, so callbacks arrive on the looper of the thread that
     * registered it.
     */
    private InputManager.InputDeviceListener deviceListener = new InputManager.InputDeviceListener() {

        public void onInputDeviceAdded(int deviceId) {
        }


        // Serves as the removeIf predicate: a matching item is removed and the adapter is
        // refreshed right away.
        private boolean removeDeviceById(int deviceId, DeviceItem item) {
            if (deviceId == item.deviceId) {
                InputDeviceDialog.this.items.remove(item);
                InputDeviceDialog.this.adapter.notifyDataSetChanged();
                return true;
            }
            return false;
        }

        private void dismissDialog() {
            InputDeviceDialog.this.dismiss();
        }

        public void onInputDeviceRemoved(final int deviceId) {
            InputDeviceDialog.this.items.removeIf(item -> removeDeviceById(deviceId, item));
            // Any removal closes the dialog half a second later, whether or not a listed device
            // matched.
            InputDeviceDialog.this.contentView.postDelayed(() -> dismissDialog(), 500);
        }

        public void onInputDeviceChanged(int deviceId) {
        }
    };

    public InputDeviceDialog(Context context) {
        super(context);
        // Inflated before bindViews and initList, which both look up views inside it.
        this.contentView = LayoutInflater.from(context).inflate(2131492937, null);
        setContentView(this.contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width comes from a dimension resource; the height keeps the window's default.
        params.width = context.getResources().getDimensionPixelSize(2131165353);
        window.setAttributes(params);
        bindViews();
        initList();
        // Paired with dismiss, which unregisters this listener.
        InputManager.getInstance().registerInputDeviceListener(this.deviceListener, null);
    }

    /**
     * Rebuilds the list from the service's forbidden names. forbidDevices must already be non-null
     * here, or get throws.
     */
    private void loadForbiddenList() {
        try {
            this.items.clear();
            GamepadManager manager = GamepadManager.getInstance();
            List<String> forbiddenNames = manager.getForbiddenDeviceNames();
            // When the service returns null or throws, the cleared list is still shown.
            if (forbiddenNames != null) {
                for (String name : forbiddenNames) {
                    // A row has no RsDevice when the map has no entry for its name, and
                    // DeviceActionPopup then skips both persisting and the layout swap.
                    this.items.add(createDeviceItem(DeviceItem.TYPE_FORBID, name, this.forbidDevices.get(name)));
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the list view refreshes even when a RemoteException left the
            // items cleared or partly filled.
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the hold list. A device is listed only if it is absent from the forbidden names and,
     * when attached, its device id is not already listed.
     */
    private void loadHoldList() {
        try {
            this.items.clear();
            GamepadManager manager = GamepadManager.getInstance();
            String devicesJson = manager.getHoldDevicesNameJson();
            List<String> forbidList = manager.getForbiddenDeviceNames();
            // The saved map is reloaded on every hold refresh, replacing the instance the popup
            // may have edited; a missing or empty pref yields null, which is replaced by an empty
            // map.
            this.forbidDevices = new Gson().fromJson(Prefs.getString("forbid_device_list_obj", null), new TypeToken<Map<String, RsDevice>>() {
            }.getType());
            if (this.forbidDevices == null) {
                this.forbidDevices = new HashMap<>();
            }
            Log.d("CustomInputEvent", "getHoldDeviceList: holdDevicesNameJson = " + devicesJson);
            // Empty or null JSON leaves the list empty.
            if (!TextUtils.isEmpty(devicesJson)) {
                List<RsDevice> holdList = new Gson().fromJson(devicesJson, new TypeToken<List<RsDevice>>() {
                }.getType());
                if (holdList != null) {
                    for (RsDevice device : holdList) {
                        // When the forbidden list is null, no device is forbidden.
                        if (forbidList == null || !forbidList.contains(device.name)) {
                            // Two hold entries whose names match the same attached device get the
                            // same id, so only the first of them becomes a row.
                            DeviceItem item = createDeviceItem(DeviceItem.TYPE_HOLD, device.name, device);
                            // Devices not currently attached all share deviceId 0, so each of them
                            // is kept.
                            if (item.deviceId == 0 || !containsDeviceId(item.deviceId)) {
                                this.items.add(item);
                            }
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // The first call comes from initList before the adapter is set, and adapter is still
            // null then, so the refresh is skipped.
            if (this.deviceList.getAdapter() != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the first attached device whose name equals the given name, or null; when names are
     * duplicated, the first id in the system's order wins.
     */
    private InputDevice findInputDevice(String name) {
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int i = 0; i < deviceIds.length; i++) {
            InputDevice device = InputDevice.getDevice(deviceIds[i]);
            if (TextUtils.equals(name, device.getName())) {
                return device;
            }
        }
        return null;
    }

    private void initList() {
        loadHoldList();
        // Built after loadHoldList has filled the items, so the first fill needs no notify.
        this.adapter = new DeviceListAdapter(getContext(), this.items);
        this.deviceList.setAdapter(this.adapter);
        this.deviceList.setOnItemClickListener(this::onItemClick);
    }

    private void bindViews() {
        this.deviceList = findViewById(2131296553);
        this.forbidTab = findViewById(2131296844);
        this.holdTab = findViewById(2131296846);
        this.holdTab.setOnClickListener(this);
        this.forbidTab.setOnClickListener(this);

        // The hold tab starts out selected, matching the list that initList loads.
        updateTabStyle(true);
    }

    private boolean containsDeviceId(int deviceId) {
        for (DeviceItem item : this.items) {
            if (item.deviceId == deviceId) {
                return true;
            }
        }
        return false;
    }

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        if (view != null) {
            // The anchor is a child view of the row, and the dialog's content view is the parent
            // that positions are measured against.
            new DeviceActionPopup((DeviceItem) view.getTag(), view.findViewById(2131296843), this.contentView, this);
        }
    }

    /**
     * Type and name are always set; the input device and id are set only when an attached device
     * has exactly this name, and the RsDevice only when it is non-null.
     */
    private DeviceItem createDeviceItem(int type, String name, RsDevice device) {
        DeviceItem item = new DeviceItem();
        item.setType(type);

        InputDevice inputDevice = findInputDevice(name);
        if (inputDevice != null) {
            item.setInputDevice(inputDevice);
            item.deviceId = inputDevice.getId();
        }

        item.setName(name);
        if (device != null) {
            item.setRsDevice(device);
        }
        return item;
    }

    private void updateTabStyle(boolean showHoldTab) {
        // The active tab is marked only by its bold typeface.
        if (showHoldTab) {

            holdTab.setTypeface(null, Typeface.BOLD);
            forbidTab.setTypeface(null, Typeface.NORMAL);

        } else {

            forbidTab.setTypeface(null, Typeface.BOLD);
            holdTab.setTypeface(null, Typeface.NORMAL);

        }
    }

    @Override
    public void onItemChanged(DeviceItem item) {
        if (item != null) {
            switch (item.getType()) {
                case DeviceItem.TYPE_HOLD:
                    loadHoldList();
                    break;
                case DeviceItem.TYPE_FORBID:
                    loadForbiddenList();
                    break;

            }
        }
    }

    @Override
    public void onRequestDismiss() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the removal callbacks once the dialog is closed.
        InputManager.getInstance().unregisterInputDeviceListener(this.deviceListener);
    }

    @Override
    public void onClick(View v) {
        // Switching tabs updates the style first and then rebuilds the shared list.
        if (v == this.holdTab) {

            updateTabStyle(true);
            loadHoldList();


        } else if (v == this.forbidTab) {

            updateTabStyle(false);
            loadForbiddenList();

        }
    }
}
