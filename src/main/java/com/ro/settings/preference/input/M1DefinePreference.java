/*
 * A dialog editor for one button that is bound to two settings: m1Key, a key code, and
 * m1AppPackage, which is a package name or the literal "None". Two radio tabs, Key and App, swap a
 * shared ListView between a key-choice adapter and an adapter over launchable installed apps.
 * Picking a key stores its code and resets the package to "None". Picking an app stores only its
 * package. The dialog opens on the App tab whenever the package isn't "None". The app list is
 * rebuilt each time the dialog opens, and the row is visible only when key remapping is available.
 */
package com.ro.settings.preference.input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.preference.base.BasePreference;

import java.util.ArrayList;
import java.util.List;

import display.DisplayUtils;
import androidx.core.content.res.ResourcesCompat;

public class M1DefinePreference extends BasePreference {

    private Context context;
    private RadioGroup radioGroup;
    AppListAdapter appAdapter;
    KeyNameAdapter keyAdapter;

    ListView listView = null;
    private PackageManager packageManager;
    /**
     * keyLabels and keyCodes are parallel: list position i shows keyLabels[i] and stores
     * keyCodes[i]. E.g. position 0, labelled Default, stores KEYCODE_BUTTON_C.
     */
    private static List<String> keyLabels = new ArrayList<>();
    private static List<Integer> keyCodes = new ArrayList<>();
    /**
     * Filled by loadInstalledApps and handed to appAdapter, and getView also reads it directly.
     * Clearing and refilling it therefore changes what the app list shows.
     */
    private final List<WhiteAppBean> installedApps = new ArrayList<>();

    static {
        keyLabels.add("Default");
        keyLabels.add("SELECT");
        keyLabels.add("START");
        keyLabels.add("HOME");
        keyLabels.add("BACK");
        keyLabels.add("Mode");
        keyLabels.add("APP_SWITCH");
        keyLabels.add("None");

        keyCodes.add(KeyEvent.KEYCODE_BUTTON_C);
        keyCodes.add(KeyEvent.KEYCODE_BUTTON_SELECT);
        keyCodes.add(KeyEvent.KEYCODE_BUTTON_START);
        keyCodes.add(KeyEvent.KEYCODE_HOME);
        keyCodes.add(KeyEvent.KEYCODE_BACK);
        keyCodes.add(KeyEvent.KEYCODE_BUTTON_MODE);
        keyCodes.add(KeyEvent.KEYCODE_APP_SWITCH);
        keyCodes.add(KeyEvent.KEYCODE_UNKNOWN);
    }

    public M1DefinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Used to list the installed packages and to load each app's launch intent, icon and
        // label.
        this.packageManager = context.getPackageManager();
        setVisible(DisplayUtils.isKeyRemapAvailable());
    }

    private void addKeyRadio(String label) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        RadioButton radioButton = new RadioButton(context);

        // Passing 0 removes the radio indicator, so each tab shows only its text over the bg_radio
        // background.
        radioButton.setButtonDrawable(0);
        radioButton.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_radio, null));
        int padding = DisplayUtils.dpToPx(14.0F);
        radioButton.setPaddingRelative(padding, padding, padding, padding);
        radioButton.setText(label);
        radioButton.setGravity(Gravity.CENTER_VERTICAL);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        radioButton.setTextColor(context.getColor(R.color.key_define_item));

        radioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onRadioChecked(compoundButton, isChecked);
        });

        // The tag holds the tab's display text. onRadioChecked compares it with the R.string.key
        // and R.string.app strings to decide which adapter to show.
        radioButton.setTag(label);

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
        );

        radioGroup.addView(radioButton, params);
    }


    /**
     * Keeps only packages that have a launch intent and skips this app's own package. Icons and
     * labels are loaded here, once each time the dialog opens, so the adapter does no package
     * lookups while it draws rows.
     */
    private void loadInstalledApps() {
        installedApps.clear();
        List<PackageInfo> apps = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);

        for (int i = 0; i < apps.size(); i++) {
            PackageInfo packageInfo = apps.get(i);

            if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                if (packageInfo.packageName.equals(context.getPackageName())) {
                    continue;
                }

                WhiteAppBean whiteAppBean = new WhiteAppBean();
                whiteAppBean.appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                whiteAppBean.packageName = packageInfo.packageName;
                whiteAppBean.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                installedApps.add(whiteAppBean);
            }
        }
    }


    /**
     * Stores the code at the tapped position and sets the package to "None", which KeyNameAdapter
     * requires before it marks any key. E.g. tapping SELECT (position 1) stores
     * KEYCODE_BUTTON_SELECT. Only the key list is redrawn.
     */
    private void onKeyItemClick(AdapterView<?> parent, View view, int position, long id) {
        SettingKeys.m1Key.set(keyCodes.get(position));
        SettingKeys.m1AppPackage.set("None");
        keyAdapter.notifyDataSetChanged();
    }

    /**
     * Stores only the package, and m1Key keeps its old value. Because the key list marks a row
     * only while the package is "None", switching back to the Key tab shows no mark until a key is
     * picked.
     */
    private void onAppItemClick(AdapterView<?> parent, View view, int position, long id) {
        SettingKeys.m1AppPackage.set(installedApps.get(position).packageName);
        appAdapter.notifyDataSetChanged();
    }

    /**
     * Recolors the tab on every check change. Only a newly checked tab swaps both the ListView's
     * adapter and its click listener, so list taps always go to the handler for the list that is
     * shown. A tag matching neither string changes nothing.
     */
    private void onRadioChecked(CompoundButton compoundButton, boolean isChecked) {
        compoundButton.setTextColor(context.getColor(isChecked ? R.color.black : R.color.key_define_item));
        String label = (String) compoundButton.getTag();
        if (isChecked) {
            if (label.equals(context.getString(R.string.key))) {
                listView.setAdapter(keyAdapter);
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    onKeyItemClick(parent, view, position, id);
                });
            } else if (label.equals(context.getString(R.string.app))) {
                listView.setAdapter(appAdapter);
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    onAppItemClick(parent, view, position, id);
                });
            }
        }
    }


    /**
     * Order matters: the apps are loaded and both adapters are created before a tab is checked,
     * because checking a tab runs onRadioChecked, which puts one of them on the ListView.
     */
    private void showDialog(Context context) {
        loadInstalledApps();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_key, null);
        radioGroup = dialogView.findViewById(R.id.radioGroup);
        // The order in which the tabs are added fixes their child indexes: 0 is Key and 1 is App.
        addKeyRadio(this.context.getString(R.string.key));
        addKeyRadio(this.context.getString(R.string.app));

        listView = dialogView.findViewById(R.id.listView);
        keyAdapter = new KeyNameAdapter(this.context, R.layout.list_keycode_item, keyLabels);
        appAdapter = new AppListAdapter(this.context, R.layout.list_app_entry, installedApps);
        // A stored package other than "None" opens the App tab (index 1). Otherwise the Key tab
        // (index 0) opens.
        int index = !SettingKeys.m1AppPackage.get().equals("None") ? 1 : 0;
        RadioButton initialTab = (RadioButton) radioGroup.getChildAt(index);
        initialTab.setChecked(true);
        initialTab.requestFocus();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.title_dialog_config_m1)
                .setView(dialogView).create();
        dialog.show();
    }


    @Override
    protected void onClick() {
        super.onClick();
        showDialog(context);
    }


    /**
     * getView inflates list_app_item itself, so the resource id passed to the constructor is used
     * only by the ArrayAdapter base.
     */
    class AppListAdapter extends ArrayAdapter<WhiteAppBean> {
        private final List<WhiteAppBean> apps;
        private final Context context;

        public AppListAdapter(Context context, int resource, List<WhiteAppBean> apps) {
            super(context, resource, apps);
            this.apps = apps;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_app_item, parent, false);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(R.id.appName);
                holder.radioButton = convertView.findViewById(R.id.key_choice);
                holder.icon = convertView.findViewById(R.id.appIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reads the outer installedApps list, which is the same list that was passed to this
            // adapter.
            WhiteAppBean app = installedApps.get(position);
            holder.label.setText(app.appName);

            // The row whose package equals the stored m1AppPackage is checked. If the stored value
            // is "None", no app row is checked.
            holder.radioButton.setChecked(SettingKeys.m1AppPackage.get().equals(app.packageName));
            holder.icon.setImageDrawable(app.appIcon);  // 加载图标

            return convertView;
        }

        private class ViewHolder {
            public TextView label;
            public RadioButton radioButton;
            public ImageView icon;
        }
    }



    /**
     * A Parcelable holder for one app row. appIcon is not written to the parcel, so an instance
     * rebuilt from a parcel has a null icon. isChecked travels as a single byte.
     */
    public static class WhiteAppBean implements Parcelable {
        public String appName;
        public String packageName;
        public Drawable appIcon;
        public boolean isChecked;

        public WhiteAppBean() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them: appName, packageName, then
         * the isChecked byte. Changing one order without the other mixes up the values.
         */
        protected WhiteAppBean(Parcel in) {
            appName = in.readString();
            packageName = in.readString();
            isChecked = in.readByte() != 0;
        }

        public static final Creator<WhiteAppBean> CREATOR = new Creator<WhiteAppBean>() {
            @Override
            public WhiteAppBean createFromParcel(Parcel in) {
                return new WhiteAppBean(in);
            }

            @Override
            public WhiteAppBean[] newArray(int size) {
                return new WhiteAppBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appName);
            dest.writeString(packageName);
            dest.writeByte((byte) (isChecked ? 1 : 0));
        }
    }


    class KeyNameAdapter extends ArrayAdapter<String> {

        public KeyNameAdapter(Context context, int resource, List<String> labels) {
            super(context, resource, labels);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row reuses the ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_keycode_item, parent, false);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(R.id.keyName);
                holder.radioButton = convertView.findViewById(R.id.key_choice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A key row is marked only when its code equals m1Key and no app is assigned (the
            // package is "None"). E.g. m1Key equal to KEYCODE_HOME with the package "None" marks
            // HOME, but any assigned app leaves every key row unmarked.
            holder.radioButton.setChecked(SettingKeys.m1Key.get() == keyCodes.get(position) && SettingKeys.m1AppPackage.get().equals("None"));
            holder.label.setText(keyLabels.get(position));
            return convertView;
        }

        private class ViewHolder {
            TextView label;
            RadioButton radioButton;
        }
    }
}
