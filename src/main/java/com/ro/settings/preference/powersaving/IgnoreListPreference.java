/*
 * Lets the user mark installed apps whose package names go into the IGNORE_LIST set. A click opens
 * a dialog with an empty list, then filters out this app and system apps on an IO thread, sorts
 * the rest by label and hands them to the adapter on the main thread. Each row binds one package
 * to a checkbox that mirrors IGNORE_LIST. Every check change writes the whole set back. Tapping a
 * row only toggles its checkbox, so all writes go through the checkbox listener.
 */
package com.ro.settings.preference.powersaving;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import config.SettingKeys;

import app.icon.AppPackageModel;

import app.tweaks.ToastUtils;

import com.ro.settings.R;
import com.ro.settings.preference.base.BasePreference;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IgnoreListPreference extends BasePreference {

    public static String KEY = "ignore_list_key";

    public IgnoreListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKey(KEY);
        initPreference();
    }

    private static boolean isNotSelf(Context context, PackageInfo packageInfo) {
        return ! packageInfo.packageName.equals(context.getPackageName());
    }

    /**
     * Counts an app as a user app only when FLAG_SYSTEM is clear, so updated system apps, which
     * keep that flag, are left out.
     */
    private static boolean isUserApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /**
     * Orders packages by their visible labels using the default locale's Collator, so case and
     * accents sort as that locale expects. Both labels are loaded again on every comparison.
     */
    private static int compareLabels(PackageManager pm, PackageInfo p1, PackageInfo p2) {
        String s1 = p1.applicationInfo.loadLabel(pm).toString();
        String s2 = p2.applicationInfo.loadLabel(pm).toString();
        return Collator.getInstance().compare(s1, s2);
    }

    private void initPreference() {
        setTitle(R.string.cleaning_ignore_list_name);
        setVisible(SettingKeys.POWER_SAVING.get());
    }

    /**
     * The row's tag holds the AppItemHolder stored in getView. Toggling its checkbox fires
     * onCheckedChanged, which saves the change.
     */
    private static void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ((AppItemHolder) v.getTag()).toggle();
    }

    @SuppressLint("QueryPermissionsNeeded")
    private void showAppList() {
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.icon_app_list_dialog, null, false);
        ListView listView = view.findViewById(R.id.app_list);
        TextView emptyView = view.findViewById(R.id.empty_view);
        // The adapter starts empty so the dialog can appear before the packages are loaded.
        listView.setAdapter(new AppListAdapter());
        listView.setOnItemClickListener(IgnoreListPreference::onItemClick);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.cleaning_ignore_list_name)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        PackageManager pm = context.getPackageManager();
        // getInstalledPackages runs on the calling thread when the Observable is built. Only
        // filtering, sorting and list building run on the IO scheduler.
        Observable.fromIterable(pm.getInstalledPackages(0))
                .filter(pkg -> isNotSelf(context, pkg))
                .filter(IgnoreListPreference::isUserApp)
                .sorted((pkg1, pkg2) -> compareLabels(pm, pkg1, pkg2))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<PackageInfo>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {}

                    @Override
                    public void onSuccess(List<PackageInfo> packages) {
                        // The dialog may have been cancelled while loading. Results for a closed
                        // dialog are dropped.
                        if (dialog.isShowing()) {
                            // When no user apps remain after filtering, only the empty view is
                            // shown.
                            if (packages.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                AppListAdapter adapter = (AppListAdapter) listView.getAdapter();
                                adapter.setItems(packages);
                                adapter.notifyDataSetChanged();
                                listView.requestFocus();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure in loading, filtering or sorting ends here. Its message is
                        // shown as a toast and the list stays empty.
                        ToastUtils.showText(e.getMessage());
                    }
                });
    }

    @Override
    protected void onClick() {
        super.onClick();
        showAppList();
    }

    /**
     * setItems replaces the list reference, so the caller has to call notifyDataSetChanged
     * afterwards, as onSuccess does.
     */
    private static class AppListAdapter extends BaseAdapter {

        private List<PackageInfo> items = new ArrayList<>();

        public PackageInfo getItem(int position) {
            return items.get(position);
        }

        public void setItems(List<PackageInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new view gets its holder stored as the tag, while a reused view
            // keeps its holder and is rebound to the new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.icon_app_item, parent, false);
                convertView.setTag(new AppItemHolder(convertView));
            }
            AppItemHolder holder = (AppItemHolder) convertView.getTag();
            holder.bind(getItem(position));
            return convertView;
        }
    }

    private static class AppItemHolder implements CompoundButton.OnCheckedChangeListener {

        /**
         * bind sets this before the checkbox state, so the change listener always acts on the
         * package currently shown in the row.
         */
        private PackageInfo packageInfo;

        private final PackageManager packageManager;
        private final CheckBox checkBox;
        private final ImageView iconView;
        private final TextView labelView;

        public AppItemHolder(View v) {
            packageManager = v.getContext().getPackageManager();
            iconView = v.findViewById(R.id.app_icon);
            labelView = v.findViewById(R.id.app_label);
            checkBox = v.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(this);
        }

        public void bind(PackageInfo packageInfo) {
            this.packageInfo = packageInfo;
            Glide.with(iconView)
                .load(new AppPackageModel(packageInfo.packageName))
                .into(iconView);
            labelView.setText(packageInfo.applicationInfo.loadLabel(packageManager));
            // On a recycled row this can fire onCheckedChanged. Because packageInfo is already the
            // new package and the state comes from IGNORE_LIST, the resulting add or remove leaves
            // the set as stored. For example, a row reused from a checked app for an unchecked app
            // B fires with false and removes B, which was never in the set.
            checkBox.setChecked(SettingKeys.IGNORE_LIST.get().contains(packageInfo.packageName));
        }

        public void toggle() {
            checkBox.toggle();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Works on a copy of the stored set and writes the whole set back, so the set returned
            // by get is not changed in place. A duplicate add or a remove of an absent name
            // changes nothing.
            Set<String> ignored = new HashSet<>(SettingKeys.IGNORE_LIST.get());
            if (isChecked) {
                ignored.add(packageInfo.packageName);
            } else {
                ignored.remove(packageInfo.packageName);
            }
            SettingKeys.IGNORE_LIST.set(ignored);
        }
    }
}
