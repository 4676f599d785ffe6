/*
 * Shows launchable installed apps that are not yet on a chosen list, and appends the ones the user
 * checks to that list. Intent extras pick the target setting (key-focus exclusion, locked apps or
 * the white list) and supply the current and default entries to skip. The package scan fills
 * whiteAppList on an I/O thread. Then, on the main thread, the spinner is hidden and the adapter
 * is built over that same list. Each row's check state lives in its bean, which the OK menu reads
 * to build a comma-separated merge and the select menu sets for every bean at once.
 */
package com.ro.settings.activity;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import io.reactivex.rxjava3.functions.Predicate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.schedulers.Schedulers;

import config.SettingKeys;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.ro.settings.R;
import com.ro.settings.activity.AppWhiteListActivity.WhiteAppAdapter.AppViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAppWhiteListActivity extends SettingsActivityBase {

    /**
     * Null until the scan finishes; the select menu checks for null before using it.
     */
    WhiteAppAdapter adapter;
    private RecyclerView recyclerView;
    private PackageManager packageManager;
    /**
     * Filled on the background thread before the adapter exists, then shared by reference with the
     * adapter and read by the menu handlers.
     */
    private final List<AppWhiteListActivity.WhiteAppBean> whiteAppList = new ArrayList<>();
    /**
     * When set, system apps are hidden and the key-focus exclusion setting is the target; it takes
     * precedence over lockAppList if both are set.
     */
    private boolean excludeFocusList;
    /**
     * When set and excludeFocusList is not, system apps are hidden and the locked-app setting is
     * the target.
     */
    private boolean lockAppList;
    private String activityTitle;

    private void hideProgress() {
        findViewById(R.id.progress_circular).setVisibility(View.GONE);
    }

    /**
     * Requires the extras defaultWhiteList (package names) and whiteList (beans). A package is
     * kept only if it has a launch intent, is not this app, is in neither list and is not a system
     * app while either list mode is on; in plain white-list mode system apps stay.
     */
    private void loadInstalledApps() {
        ArrayList<String> defaultWhiteList = (ArrayList<String>) getIntent().getExtras().getSerializable("defaultWhiteList");
        ArrayList<AppWhiteListActivity.WhiteAppBean> currentWhiteList = (ArrayList<AppWhiteListActivity.WhiteAppBean>)
                getIntent().getExtras().getSerializable("whiteList");
        List<PackageInfo> pkgAppsList = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
        for(int i = 0 ; i < pkgAppsList.size() ; i++){
            PackageInfo packageInfo = pkgAppsList.get(i);
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
            if (launchIntent == null || packageInfo.packageName.equals(getPackageName())) {
                continue;
            }
            if (isNotInList(currentWhiteList, packageInfo.packageName)
                    && !defaultWhiteList.contains(packageInfo.packageName)
                    && !(excludeFocusList && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    && !(lockAppList && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                AppWhiteListActivity.WhiteAppBean whiteAppBean = new AppWhiteListActivity.WhiteAppBean();
                whiteAppBean.appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                whiteAppBean.packageName = packageInfo.packageName;
                whiteAppBean.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                whiteAppList.add(whiteAppBean);
            }
        }
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.app_list);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new WhiteAppAdapter(this, whiteAppList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs on the I/O scheduler and emits one placeholder value only after the scan returns, so
     * onAppsLoaded runs once, on the main thread.
     */
    private void loadAppsAsync(ObservableEmitter<Integer> emitter) {
        loadInstalledApps();
        emitter.onNext(0);
        emitter.onComplete();
    }

    private void onAppsLoaded(Integer unused) {
        hideProgress();
        setupRecyclerView();
    }

    /**
     * Linear scan by package name; an empty list returns true.
     */
    private boolean isNotInList(ArrayList<AppWhiteListActivity.WhiteAppBean> list, String target) {
        for (AppWhiteListActivity.WhiteAppBean whiteAppBean : list) {
            if (target.equals(whiteAppBean.packageName)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("all")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        excludeFocusList = getIntent().getBooleanExtra("IS_EXCLUDE_KEY_FOCUS_LIST", false);
        lockAppList = getIntent().getBooleanExtra("IS_LOCK_APP_LIST", false);
        activityTitle = getIntent().getStringExtra("ACTIVITY_TITLE");
        // Replaces the action bar title only when the extra differs from the existing title.
        if (!TextUtils.equals(activityTitle, getTitle())) {
            getSupportActionBar().setTitle(activityTitle);
        }

        packageManager = getPackageManager();

        // subscribeOn moves the scan off the main thread and observeOn brings the result back, so
        // the views touched in onAppsLoaded change on the UI thread.
        Observable.create(this::loadAppsAsync)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(new Predicate<Throwable>() {
                    // Logs the error and does not retry.
                    @Override
                    public boolean test(Throwable t) {
                        t.printStackTrace();
                        return false;
                    }
                })
                .subscribe(this::onAppsLoaded);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_app_white_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("jdoe", "onOptionsItemSelected");
        int id = item.getItemId();
        if (id == R.id.menu_ok) {
            // Merge example: stored "a,b" with x and y checked gives addedPackages "x,y,",
            // whiteList "x,y", currentList "a,b," and merged "a,b,x,y". An empty stored value
            // gives just "x,y".
            StringBuilder addedPackages = new StringBuilder();
            String currentList = "";
            // Same precedence as the scan: the exclusion list first, then locked apps, else the
            // white list.
            if (excludeFocusList) {
                currentList = SettingKeys.EXCLUDE_KEY_FOCUS_LIST.get();
            } else if (lockAppList) {
                currentList = SettingKeys.LOCKED_APPS.get();
            } else {
                currentList = SettingKeys.WHITE_LIST.get();
            }
            for (int i = 0; i < whiteAppList.size(); i++) {
                if (whiteAppList.get(i).isChecked) {
                    addedPackages.append(whiteAppList.get(i).packageName).append(",");
                }
            }
            // With nothing checked, no setting is written.
            if (addedPackages.length() == 0) {
                finish();
                return true;
            }
            String whiteList = addedPackages.substring(0, addedPackages.length() - 1);
            currentList += (currentList.equals("") || currentList.endsWith(",")) ? "" : ",";
            String merged = currentList + whiteList;

            if (excludeFocusList) {
                SettingKeys.EXCLUDE_KEY_FOCUS_LIST.set(merged);
            } else if (lockAppList) {
                SettingKeys.LOCKED_APPS.set(merged);
                // The secure copy gets the merged list too, as the list screen writes it.
                Settings.Secure.putString(getApplicationContext().getContentResolver(), "locked_apps", merged);
            } else {
                SettingKeys.WHITE_LIST.set(merged);
                // This setting stores only the newly added packages, with the trailing comma kept,
                // e.g. "x,y,".
                SettingKeys.USER_WHITE_LIST.set(addedPackages.toString());
            }
            finish();
        } else if (id == R.id.menu_select && adapter != null) {
            // The menu title doubles as the toggle state between select all and deselect all. It
            // does nothing while the list is still loading.
            if (item.getTitle().equals(getString(R.string.select_all))) {
                // select all
                for (CheckBox checkBox : adapter.getCheckBoxes().values()) {
                    // Only checkboxes of rows bound so far are in the map. Setting the beans as
                    // well makes rows bound later show the new state through onBindViewHolder.
                    checkBox.setChecked(true);
                }
                for (AppWhiteListActivity.WhiteAppBean bean : whiteAppList ) {
                    bean.isChecked = true;
                }

                // Swapping the title makes the next press do the opposite.
                item.setTitle(getString(R.string.deselect_all));
            } else {
                // deselect all
                for (CheckBox checkBox : adapter.getCheckBoxes().values()) {
                    checkBox.setChecked(false);
                }

                for (AppWhiteListActivity.WhiteAppBean bean : whiteAppList ) {
                    bean.isChecked = false;
                }
                item.setTitle(getString(R.string.select_all));
            }
        }

        // Also reached after finish(), so the base class still sees every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_app_white_list;
    }

    /**
     * Reuses AppWhiteListActivity's view holder type and the app_item layout, and shows the
     * checkbox on every row.
     */
    private static class WhiteAppAdapter extends
            RecyclerView.Adapter<AppWhiteListActivity.WhiteAppAdapter.AppViewHolder> {
        private final List<AppWhiteListActivity.WhiteAppBean> apps;
        private final Context context;
        /**
         * Keyed by package name and filled as rows bind. A recycled checkbox is stored again under
         * each package it shows.
         */
        private final Map<String, CheckBox> checkBoxes = new HashMap<>();

        public WhiteAppAdapter(Context context, List<AppWhiteListActivity.WhiteAppBean> apps) {
            this.apps = apps;
            this.context = context;
        }

        /**
         * Reads the checkbox state before performClick flips it, so the bean gets the new state:
         * an unchecked box gives checked = true, the click checks it, and the bean becomes true.
         */
        private static void toggleCheck(AppViewHolder holder, AppWhiteListActivity.WhiteAppBean appBean, View v) {
            boolean checked = !holder.checkBox.isChecked();
            holder.checkBox.performClick();
            appBean.isChecked = checked;
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int i) {
            final AppWhiteListActivity.WhiteAppBean appBean = apps.get(i);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.appNameView.setText(appBean.appName);
            holder.packageNameView.setText(appBean.packageName);
            holder.iconView.setImageDrawable(appBean.appIcon);
            // Restores the check from the bean, because holders are reused across rows.
            holder.checkBox.setChecked(appBean.isChecked);
            checkBoxes.put(appBean.packageName, holder.checkBox);
            // Tapping anywhere on the row toggles the check, not only the box.
            holder.itemLayout.setOnClickListener(v -> {
                toggleCheck(holder, appBean, v);
            });
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final View view =
                    LayoutInflater
                            .from(this.context)
                            .inflate(R.layout.app_item, viewGroup, false);
            return new AppViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        public Map<String, CheckBox> getCheckBoxes() {
            return checkBoxes;
        }
    }
}
