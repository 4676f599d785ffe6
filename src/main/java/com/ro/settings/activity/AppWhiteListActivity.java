/*
 * Shows and edits one of three stored package lists, chosen by intent extras: a key-focus
 * exclusion list, a locked-app list, or the plain white list, with the exclusion list winning when
 * both extras are set. onCreate reads the stored comma-separated setting on an I/O thread and
 * resolves each package to a label and icon. The main thread then builds the RecyclerView and sets
 * initialized, and after that each onResume reloads the list on the main thread. WhiteAppAdapter
 * owns edit mode and a map of bound checkboxes, and reports mode changes through ActivityCallbacks
 * so the delete menu item follows them. Deleting saves at once, and onDestroy saves again.
 */
package com.ro.settings.activity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observable;

import config.SettingKeys;

import io.reactivex.rxjava3.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppWhiteListActivity extends SettingsActivityBase
implements ActivityCallbacks {
    private static final String TAG = "AppWhiteListActivity";
    private TextView emptyView;
    private RecyclerView recyclerView;
    private WhiteAppAdapter adapter;
    private PackageManager packageManager;
    private final ArrayList<WhiteAppBean> whiteAppList = new ArrayList<>();
    /**
     * Filled only in plain white-list mode; its entries are hidden from the shown list but written
     * back ahead of the user's entries on every save.
     */
    private final ArrayList<String> defaultWhiteList = new ArrayList<>();
    private String activityTitle;
    private MenuItem deleteMenuItem;
    /**
     * Set once the first load has reached the view; it gates both the reload in onResume and the
     * save in onDestroy, so nothing is saved before the first load finishes.
     */
    private boolean initialized;
    private boolean excludeKeyFocusList;
    private boolean lockAppList;

    /**
     * A package that is not installed gives null, and loadWhiteApps skips it, so it drops out of
     * the shown list and out of the setting at the next save.
     */
    private ApplicationInfo getApplicationInfoSafe(String packageName) {
        try {
            return this.packageManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void hideProgress() {
        this.findViewById(2131296621).setVisibility(View.GONE);
    }

    /**
     * Runs on a background thread for the first load, before the list is shown, and on the main
     * thread for a reload. It appends to whiteAppList without clearing it, so a reload must clear
     * the list first.
     */
    private void loadWhiteApps() {
        String whiteApps;
        if (this.excludeKeyFocusList) {
            whiteApps = SettingKeys.EXCLUDE_KEY_FOCUS_LIST.get();
        } else if (this.lockAppList) {
            whiteApps = SettingKeys.LOCKED_APPS.get();
        } else {
            whiteApps = SettingKeys.WHITE_LIST.get();
        }
        // A null setting, or one equal to WHITE_LIST's default value, adds nothing to the list.
        if (whiteApps == null || whiteApps.equals(SettingKeys.WHITE_LIST.getDefaultValue())) {
            return;
        }
        String[] packageNames = whiteApps.split(",");
        for (String packageName : packageNames) {
            // Default entries are not shown in the editable list
            if (this.defaultWhiteList.contains(packageName)) continue;
            ApplicationInfo appInfo = this.getApplicationInfoSafe(packageName);
            if (appInfo == null) continue;
            WhiteAppBean whiteApp = new WhiteAppBean();
            whiteApp.packageName = packageName;
            whiteApp.appName = appInfo.loadLabel(this.packageManager).toString();
            whiteApp.appIcon = appInfo.loadIcon(this.packageManager);
            Log.d(TAG, "initData: appName = " + whiteApp.appName + "  packageName = " + whiteApp.packageName + "  icon = " + whiteApp.appIcon);
            this.whiteAppList.add(whiteApp);
        }
    }

    /**
     * Empty pieces are dropped so a trailing or doubled comma in the fixed default string adds no
     * blank entry.
     */
    private void loadDefaultWhiteList() {
        String[] defaultIds = AppWhiteListActivity.getDefaultWhiteList().split(",");
        for (String defaultId : defaultIds) {
            if (defaultId.equals("")) continue;
            this.defaultWhiteList.add(defaultId);
        }
    }

    /**
     * Runs on the main thread after the first load. In the two non-default modes it rewrites the
     * empty-list hint by replacing one string resource, lowercased, with a mode-specific one;
     * replaceAll reads the search text as a regular expression. The adapter is only created when
     * the list has items, which is why onReloadFinished may have to create it later.
     */
    private void updateViews() {
        this.hideProgress();
        this.emptyView = this.findViewById(2131296820);
        if (this.excludeKeyFocusList) {
            String hint = ((String)this.emptyView.getText()).replaceAll(this.getString(2131755553).toLowerCase(Locale.ROOT), this.getString(2131755552));
            this.emptyView.setText(hint);
        } else if (this.lockAppList) {
            String hint = ((String)this.emptyView.getText()).replaceAll(this.getString(2131755553).toLowerCase(Locale.ROOT), this.getString(2131755514));
            this.emptyView.setText(hint);
        }
        this.recyclerView = this.findViewById(2131296681);
        if (this.whiteAppList.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            this.adapter = new WhiteAppAdapter(this.whiteAppList, this);
            this.adapter.setListener(this);
            this.recyclerView.setAdapter(this.adapter);
        }
    }

    /**
     * Body of the initial Observable; it runs on the I/O scheduler, so only the list is filled
     * here and all view work waits for onLoadFinished on the main thread.
     */
    private void emitInitialLoad(ObservableEmitter<Integer> observableEmitter) {
        this.loadWhiteApps();
        observableEmitter.onNext(0);
        observableEmitter.onComplete();
    }

    /**
     * Retry predicate; returning false means the error is printed and the load is not retried.
     */
    private static boolean onLoadError(Throwable error) {
        error.printStackTrace();
        return false;
    }

    private void onLoadFinished(Integer ignored) {
        this.updateViews();
        this.initialized = true;
    }

    /**
     * Clears first because loadWhiteApps only appends; without it each resume would show every row
     * twice. It runs on the main thread, so the list the adapter reads is not changed from another
     * thread.
     */
    private void emitReload(ObservableEmitter<Integer> observableEmitter) {
        this.whiteAppList.clear();
        this.loadWhiteApps();
        observableEmitter.onNext(0);
        observableEmitter.onComplete();
    }

    /**
     * Same as onLoadError: the error is printed and the reload is not retried.
     */
    private static boolean onReloadError(Throwable error) {
        error.printStackTrace();
        return false;
    }

    /**
     * The adapter is missing when the first load found no apps; it is built here around the same
     * whiteAppList object, so notifyDataSetChanged shows the rebuilt contents.
     */
    private void onReloadFinished(Integer ignored) {
        this.hideProgress();
        if (this.adapter == null) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            this.adapter = new WhiteAppAdapter(this.whiteAppList, this);
            this.adapter.setListener(this);
            this.recyclerView.setAdapter(this.adapter);
        }
        this.adapter.notifyDataSetChanged();
        this.emptyView.setVisibility(this.whiteAppList.size() != 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Writes the defaults, then the user list, as one comma-joined string. With defaults [a, b]
     * and list [x, y], allPackages is "a,b,x,y" and userPackages is "x,y". The comma between the
     * two parts is added only when both are non-empty.
     */
    private void saveWhiteList(List<WhiteAppBean> list) {
        StringBuilder allPackages = new StringBuilder();
        int i = 0;
        while (i < this.defaultWhiteList.size()) {
            allPackages.append(this.defaultWhiteList.get(i));
            if (i < this.defaultWhiteList.size() - 1) {
                allPackages.append(",");
            }
            ++i;
        }
        if (!this.defaultWhiteList.isEmpty() && !list.isEmpty()) {
            allPackages.append(",");
        }
        // userPackages holds only the user-added packages, without the defaults
        StringBuilder userPackages = new StringBuilder();
        for (int j = 0; j < list.size(); ++j) {
            allPackages.append(list.get(j).packageName);
            userPackages.append(list.get(j).packageName);
            if (j < list.size() - 1) {
                allPackages.append(",");
                userPackages.append(",");
            }
        }
        // Only lock mode also mirrors the string into the secure setting "locked_apps", and only
        // white-list mode records the user-only part in USER_WHITE_LIST.
        if (this.excludeKeyFocusList) {
            SettingKeys.EXCLUDE_KEY_FOCUS_LIST.set(allPackages.toString());
        } else if (this.lockAppList) {
            SettingKeys.LOCKED_APPS.set(allPackages.toString());
            Settings.Secure.putString(this.getApplicationContext().getContentResolver(), "locked_apps", allPackages.toString());
        } else {
            SettingKeys.WHITE_LIST.set(allPackages.toString());
            SettingKeys.USER_WHITE_LIST.set(userPackages.toString());
        }
    }

    private void showProgress() {
        this.findViewById(2131296621).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The first press of the back key (action down, no repeat) leaves edit mode and is
        // consumed instead of closing the screen.
        if (this.adapter != null && this.adapter.editMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            this.adapter.exitEditMode();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onEditModeExited() {
        // Called by the adapter; deleteMenuItem is set in onCreateOptionsMenu, so the menu must
        // exist before edit mode changes.
        this.deleteMenuItem.setVisible(false);
    }

    @Override
    public void onEditModeEntered() {
        this.deleteMenuItem.setVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are read before any load or save, since every choice of setting key depends
        // on them.
        this.excludeKeyFocusList = this.getIntent().getBooleanExtra("IS_EXCLUDE_KEY_FOCUS_LIST", false);
        this.lockAppList = this.getIntent().getBooleanExtra("IS_LOCK_APP_LIST", false);
        this.activityTitle = this.getIntent().getStringExtra("ACTIVITY_TITLE");
        // The action bar title is replaced only when the extra differs from the activity's own
        // title.
        if (!TextUtils.equals(this.activityTitle, this.getTitle())) {
            this.getSupportActionBar().setTitle(this.activityTitle);
        }
        this.packageManager = this.getPackageManager();
        // Defaults apply only to the white list; the other two modes keep defaultWhiteList empty,
        // so their saves contain just the shown entries.
        if (!this.excludeKeyFocusList && !this.lockAppList) {
            this.loadDefaultWhiteList();
        }
        // Loads on the I/O scheduler and delivers on the main thread. onResume runs right after
        // this but still sees initialized as false, so the first load is not repeated.
        Observable.create(this::emitInitialLoad).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(AppWhiteListActivity::onLoadError).subscribe(this::onLoadFinished);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(2131558401, menu);
        // In the two non-default modes the add item's title gets the same substitution as the
        // empty hint, here with plain replace and both strings lowercased.
        if (this.excludeKeyFocusList) {
            MenuItem itemAdd = menu.findItem(2131296336);
            String titleAdd = itemAdd.getTitle().toString();
            itemAdd.setTitle(titleAdd.replace(this.getString(2131755553).toLowerCase(Locale.ROOT), this.getString(2131755552).toLowerCase(Locale.ROOT)));
        } else if (this.lockAppList) {
            MenuItem itemAdd = menu.findItem(2131296336);
            String titleAdd = itemAdd.getTitle().toString();
            itemAdd.setTitle(titleAdd.replace(this.getString(2131755553).toLowerCase(Locale.ROOT), this.getString(2131755514).toLowerCase(Locale.ROOT)));
        }
        // Kept so the edit-mode callbacks can show or hide the delete item.
        this.deleteMenuItem = menu.findItem(2131296425);
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return 2131492902;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is saved once more on leaving, including any edits that were not yet saved,
        // unless it never finished loading.
        if (this.initialized) {
            this.saveWhiteList(this.whiteAppList);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Ticks every row: enters edit mode if needed, checks each bound checkbox and marks each
        // bean, so a following delete removes all of them. An empty list returns at once without
        // entering edit mode.
        if (id == 2131296339) {
            if (this.whiteAppList.size() < 1) {
                return true;
            }
            if (!this.adapter.editMode) {
                this.adapter.enterEditMode();
            }
            for (CheckBox cb : this.adapter.getCheckBoxes().values()) {
                cb.setChecked(true);
            }
            for (WhiteAppBean bean : this.whiteAppList) {
                bean.isChecked = true;
            }
        } else if (id == 2131296425) {
            // Removes checked beans through the iterator so the list can shrink while it is
            // walked; each removed row's checkbox is unticked, hidden and dropped from the
            // adapter's map. The result is saved right away, then edit mode is left, which also
            // clears the flag on every remaining bean.
            Map<String, CheckBox> checkboxesMap = this.adapter.getCheckBoxes();
            Iterator<WhiteAppBean> iterator = this.whiteAppList.iterator();
            while (iterator.hasNext()) {
                WhiteAppBean bean = iterator.next();
                if (!bean.isChecked) continue;
                iterator.remove();
                CheckBox cb = checkboxesMap.get(bean.packageName);
                if (cb != null) {
                    cb.setChecked(false);
                    cb.setVisibility(View.GONE);
                    checkboxesMap.remove(bean.packageName);
                }
            }
            this.saveWhiteList(this.whiteAppList);
            this.emptyView.setVisibility(this.whiteAppList.size() != 0 ? View.GONE : View.VISIBLE);
            this.adapter.exitEditMode();
            this.adapter.notifyDataSetChanged();
        } else if (id == 2131296336) {
            // Passes the shown list, the defaults, both mode flags and this item's title, so the
            // next screen works on the same list in the same mode; onResume re-reads the stored
            // setting when this screen comes back.
            Intent intent = new Intent(this, AddAppWhiteListActivity.class);
            Bundle extra = new Bundle();
            extra.putSerializable("whiteList", this.whiteAppList);
            extra.putSerializable("defaultWhiteList", this.defaultWhiteList);
            intent.putExtra("IS_EXCLUDE_KEY_FOCUS_LIST", this.excludeKeyFocusList);
            intent.putExtra("IS_LOCK_APP_LIST", this.lockAppList);
            intent.putExtra("ACTIVITY_TITLE", item.getTitle());
            intent.putExtras(extra);
            this.startActivity(intent);
        }
        // Every branch reaches the superclass, except the early return for an empty list.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the first load has finished, which also ensures emptyView and recyclerView
        // have been looked up.
        if (this.initialized) {
            this.showProgress();
            this.emptyView.setVisibility(View.GONE);
            // The shown list is rebuilt on the main thread, where the view reads it.
            Observable.create(this::emitReload).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).retry(AppWhiteListActivity::onReloadError).subscribe(this::onReloadFinished);
        }
    }

    /**
     * The fixed defaults as one comma-separated string; loadDefaultWhiteList splits it.
     */
    public static String getDefaultWhiteList() {
        return "com.android.settings,com.android.vending,com.android.chrome,com.android.gallery3d,com.baidu.ota";
    }

    /**
     * One row of the list: label, icon, package and check state. The icon is not written to the
     * parcel, so a bean rebuilt from a parcel has a null appIcon.
     */
    public static class WhiteAppBean implements Parcelable {
        public static final Parcelable.Creator<WhiteAppBean> CREATOR = new Parcelable.Creator<WhiteAppBean>() {
            @Override
            public WhiteAppBean createFromParcel(Parcel parcel) {
                return new WhiteAppBean(parcel);
            }

            @Override
            public WhiteAppBean[] newArray(int size) {
                return new WhiteAppBean[size];
            }
        };
        Drawable appIcon;
        String appName;
        String packageName;
        /**
         * True while the row is ticked in edit mode; exitEditMode resets it on every bean.
         */
        boolean isChecked;

        public WhiteAppBean() {}

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(appName);
            parcel.writeString(packageName);
            parcel.writeByte((byte) (isChecked ? 1 : 0));
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; any nonzero byte means
         * checked.
         */
        protected WhiteAppBean(Parcel parcel) {
            appName = parcel.readString();
            packageName = parcel.readString();
            isChecked = parcel.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Binds rows over the activity's own list object, so changes to that list appear after
     * notifyDataSetChanged. Edit mode decides whether checkboxes are visible and whether a tap
     * toggles a row.
     */
    static class WhiteAppAdapter extends RecyclerView.Adapter<WhiteAppAdapter.AppViewHolder> {
        private boolean editMode;
        private ActivityCallbacks listener;
        /**
         * Package name to the checkbox last bound for it, filled in onBindViewHolder so mode
         * changes can reach rows already on screen.
         */
        private final Map<String, CheckBox> checkBoxes = new ConcurrentHashMap<>();
        private final List<WhiteAppBean> apps;
        private final Context context;

        public WhiteAppAdapter(List<WhiteAppBean> apps, Context context) {
            this.apps = apps;
            this.context = context;
        }

        /**
         * Outside edit mode a tap does nothing; inside, it flips the box and keeps the bean's flag
         * in step so the check survives rebinding.
         */
        private void onItemClick(CheckBox checkBox, WhiteAppBean bean, View view) {
            if (editMode) {
                boolean checked = !checkBox.isChecked();
                checkBox.setChecked(checked);
                bean.isChecked = checked;
            }
        }

        /**
         * A long press outside edit mode enters it and then clicks the row, which now toggles, so
         * the pressed row starts out ticked. Without a listener the press is not consumed.
         */
        private boolean onItemLongClick(LinearLayout itemLayout, View view) {
            if (!editMode && listener != null) {
                enterEditMode();
                itemLayout.performClick();
                return true;
            }
            return false;
        }

        public Map<String, CheckBox> getCheckBoxes() {
            return checkBoxes;
        }

        /**
         * The listener is called without a null check, so setListener must have been called first.
         */
        public void enterEditMode() {
            editMode = true;
            listener.onEditModeEntered();
            for (CheckBox checkBox : checkBoxes.values()) {
                checkBox.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            WhiteAppBean bean = apps.get(position);
            TextView appNameView = holder.appNameView;
            TextView packageNameView = holder.packageNameView;
            ImageView iconView = holder.iconView;
            CheckBox checkBox = holder.checkBox;
            LinearLayout itemLayout = holder.itemLayout;
            appNameView.setText(bean.appName);
            packageNameView.setText(bean.packageName);
            iconView.setImageDrawable(bean.appIcon);
            // Visibility and check come from the mode and the bean, not from the recycled view, so
            // a reused holder shows the right state.
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(bean.isChecked);
            checkBoxes.put(bean.packageName, checkBox);
            // Listeners are set on every bind so they capture this position's bean and checkbox.
            itemLayout.setOnClickListener(view -> onItemClick(checkBox, bean, view));
            itemLayout.setOnLongClickListener(view -> onItemLongClick(itemLayout, view));
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return new AppViewHolder(LayoutInflater.from(context).inflate(2131492901, group, false));
        }

        /**
         * Unticks and hides every bound checkbox and clears every bean's flag before notifying the
         * listener, so no selection is left over for the next delete.
         */
        public void exitEditMode() {
            editMode = false;
            for (CheckBox checkBox : checkBoxes.values()) {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.GONE);
            }
            for (WhiteAppBean bean : apps) {
                bean.isChecked = false;
            }
            if (this.listener != null) {
                this.listener.onEditModeExited();
            }
        }

        public void setListener(ActivityCallbacks listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        public static class AppViewHolder extends RecyclerView.ViewHolder {
            public final LinearLayout itemLayout;
            public final TextView appNameView;
            public final TextView packageNameView;
            public final CheckBox checkBox;
            public final ImageView iconView;

            /**
             * Looks up the row's views once, so binding does no view lookups.
             */
            public AppViewHolder(View view) {
                super(view);
                itemLayout = view.findViewById(2131296677);
                appNameView = view.findViewById(2131296816);
                packageNameView = view.findViewById(2131296828);
                checkBox = view.findViewById(2131296388);
                iconView = view.findViewById(2131296509);
            }
        }
    }
}
