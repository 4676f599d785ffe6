/*
 * Shows a settings dialog whose first checkbox stores the power-saving flag and shows or hides the
 * other three rows, whose second checkbox stores the foreground-process cleaning flag, and whose
 * spinner maps the chosen entry to an int from a parallel resource array. The constructor inflates
 * views, attaches listeners, then loads stored values, and each change is written to SettingKeys
 * at once rather than on close. Tapping the apps row opens a second dialog whose list is filled
 * asynchronously with installed non-system packages other than this app, sorted by label. Each
 * row's holder rewrites the ignore list when its checkbox changes.
 */
package app.settings.ui;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.core.SingleObserver;

import app.icon.AppPackageModel;

import app.tweaks.ToastUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import config.SettingKeys;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.bumptech.glide.Glide;
import com.ro.settings.R;

import io.reactivex.rxjava3.disposables.Disposable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Settings dialog with two toggles, a value spinner and a row that opens a
 * list of installed non-system apps, each of which can be checked.
 */
public class AppPickerDialog extends AlertDialog
        implements View.OnClickListener,
                CompoundButton.OnCheckedChangeListener,
                AdapterView.OnItemSelectedListener {

    /**
     * Row containers double as larger touch targets; onClick forwards a tap on a row to the
     * control inside it.
     */
    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private LinearLayout spinnerRow;
    private LinearLayout appsRow;

    private CheckBox enableCheckBox;
    private CheckBox secondaryCheckBox;
    private Spinner valueSpinner;

    /**
     * Order matters: views must exist before listeners attach, and listeners are attached before
     * settings load, so loading fires the change callbacks.
     */
    public AppPickerDialog(Context context) {
        super(context);
        initViews();
        bindListeners();
        loadSettings();
    }

    // ── Setup ─────────────────────────────────────────────────────────────

    private void loadSettings() {
        Context context = getContext();
        // The display strings and the int array read below are parallel: index i of one labels
        // index i of the other.
        String[] displayValues  = context.getResources().getStringArray(2130903054);
        valueSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, displayValues));

        // Because listeners are already attached, a stored true here fires onCheckedChanged, which
        // writes the same value back and shows the rows; a stored false causes no change event,
        // which is why visibility is also set explicitly below.
        enableCheckBox.setChecked(SettingKeys.POWER_SAVING.get());
        secondaryCheckBox.setChecked(SettingKeys.CLEAN_FOREGROUND_PROCESSES.get());

        int[] intValues = context.getResources().getIntArray(2130903055);
        // Arrays.binarySearch expects the int array in ascending order; the index it returns
        // doubles as the spinner position because the two arrays are parallel.
        valueSpinner.setSelection(Arrays.binarySearch(intValues, SettingKeys.DELAYED_EXECUTION.get()));

        // Hide the dependent rows while the first toggle is off
        spinnerRow.setVisibility(enableCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        secondRow .setVisibility(enableCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        appsRow   .setVisibility(enableCheckBox.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void bindListeners() {
        firstRow.setOnClickListener(this);
        secondRow.setOnClickListener(this);
        spinnerRow.setOnClickListener(this);
        appsRow.setOnClickListener(this);
        enableCheckBox.setOnCheckedChangeListener(this);
        secondaryCheckBox.setOnCheckedChangeListener(this);
        valueSpinner.setOnItemSelectedListener(this);
    }

    private void initViews() {
        Context context = getContext();
        setTitle(2131755478);
        // Inflated with no parent, so the root's XML layout params are not applied; setView then
        // hands the tree to the dialog.
        View root = LayoutInflater.from(context).inflate(2131492927, null, false);
        firstRow      = root.findViewById(R.id.linear_first);
        secondRow     = root.findViewById(R.id.linear_second);
        spinnerRow    = root.findViewById(R.id.linear_range);
        appsRow       = root.findViewById(R.id.linear_apps);
        enableCheckBox    = root.findViewById(R.id.checkbox_first);
        secondaryCheckBox = root.findViewById(R.id.checkbox_second);
        valueSpinner  = root.findViewById(R.id.spinner_value);
        setView(root);
    }

    // ── OnClick / OnCheckedChange ─────────────────────────────────────────

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Both checkboxes share this listener, so the view id decides which setting is written.
        int id = button.getId();
        if (id == R.id.checkbox_first) {
            // Stored on every change, so closing the dialog later needs no save step.
            SettingKeys.POWER_SAVING.set(isChecked);
            spinnerRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            secondRow .setVisibility(isChecked ? View.VISIBLE : View.GONE);
            appsRow   .setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else if (id == R.id.checkbox_second) {
            SettingKeys.CLEAN_FOREGROUND_PROCESSES.set(isChecked);
        }
    }

    @Override
    public void onClick(View view) {
        // A row tap toggles its checkbox, which in turn reaches onCheckedChanged and persists the
        // value; the range row opens the spinner's dropdown as if it had been tapped.
        int id = view.getId();
        if (id == R.id.linear_first) {
            enableCheckBox.toggle();
        } else if (id == R.id.linear_second) {
            secondaryCheckBox.toggle();
        } else if (id == R.id.linear_range) {
            valueSpinner.performClick();
        } else if (id == R.id.linear_apps) {
            showAppPicker();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the parallel int array; choosing the third displayed entry stores
        // intValues[2]. This also runs after the initial setSelection, writing the loaded value
        // back.
        int[] intValues = parent.getResources().getIntArray(2130903055);
        SettingKeys.DELAYED_EXECUTION.set(intValues[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    // ── App picker ────────────────────────────────────────────────────────

    private void showAppPicker() {
        Context context = getContext();
        // A separate dialog is built each time the apps row is tapped; its adapter starts empty
        // and is filled when the load below finishes.
        View pickerView = LayoutInflater.from(context).inflate(2131492929, null, false);
        ListView listView      = pickerView.findViewById(R.id.listview_apps);
        TextView emptyView     = pickerView.findViewById(R.id.textview_empty_hint);
        listView.setAdapter(new AppListAdapter());
        // A row tap goes through the holder stored as the view's tag, so it behaves like tapping
        // the checkbox itself.
        listView.setOnItemClickListener((parent, v, position, id) -> toggleItem(parent, v, position, id));

        // Shown before the package list arrives, so the user first sees an empty list.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(2131755395)
                .setView(pickerView)
                .setNegativeButton(2131755362, null)
                .show();

        // defer postpones getInstalledPackages until subscription, so the query itself, not only
        // the later steps, runs on the io scheduler instead of the caller's thread.
        PackageManager packageManager = context.getPackageManager();
        // The package list is fetched, filtered, sorted and collected on the io scheduler.
        Observable.defer(() -> Observable.fromIterable(packageManager.getInstalledPackages(0)))
                .filter(info -> isNotSelf(context, info))
                .filter(info -> isNotSystemApp(info))
                .sorted((info1, info2) -> compareLabels(packageManager, info1, info2))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<PackageInfo>>() {
                    // The Disposable is not kept, so closing the picker does not stop the load;
                    // onSuccess checks isShowing instead.
                    @Override
                    public void onSubscribe(Disposable disposable) { }

                    @Override
                    public void onSuccess(List<PackageInfo> packageInfos) {
                        // If the picker was closed before the list arrived, the result is dropped
                        // rather than bound to a gone dialog.
                        if (!dialog.isShowing()) {
                            return;
                        }
                        // An empty result, for example when only system apps and this app are
                        // installed, shows the hint text instead of the list.
                        if (packageInfos.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            // The cast holds because this list view was given an AppListAdapter
                            // when the picker was built.
                            AppListAdapter adapter = (AppListAdapter) listView.getAdapter();
                            adapter.setItems(packageInfos);
                            adapter.notifyDataSetChanged();
                            listView.requestFocus();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // dismiss() here is the enclosing settings dialog's method, since the
                        // anonymous observer has none, so an error closes the settings dialog; the
                        // picker's own dismiss is not called here.
                        ToastUtils.showText(e.getMessage());
                        dismiss();
                    }
                });
    }

    /**
     * Only the view is used: its tag is the holder set in getView, and toggling it fires the
     * holder's checkbox listener, which saves the ignore list.
     */
    private static void toggleItem(AdapterView<?> parent, View view, int position, long id) {
        AppViewHolder holder = (AppViewHolder) view.getTag();
        holder.toggle();
    }

    private static boolean isNotSelf(Context context, PackageInfo info) {
        // Drops this app's own package from the list.
        return !info.packageName.equals(context.getPackageName());
    }

    private static boolean isNotSystemApp(PackageInfo info) {
        // Keeps a package only when the FLAG_SYSTEM bit of its application flags is clear.
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /**
     * Labels are loaded on every comparison and ordered by the default locale's Collator, so
     * letters that differ only in case or accents sort the way users of that locale expect rather
     * than by raw char code.
     */
    private static int compareLabels(PackageManager pm, PackageInfo info1, PackageInfo info2) {
        String label1 = info1.applicationInfo.loadLabel(pm).toString();
        String label2 = info2.applicationInfo.loadLabel(pm).toString();
        return Collator.getInstance().compare(label1, label2);
    }

    // ── Inner classes ─────────────────────────────────────────────────────

    private static class AppListAdapter extends BaseAdapter {

        /**
         * Starts empty so getCount is 0 until the load finishes; setItems replaces the reference,
         * and the caller must notify the adapter afterwards.
         */
        private List<PackageInfo> items = new ArrayList<>();

        public void setItems(List<PackageInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PackageInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so they are stable only while the list is not replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a holder is built once per inflated view and rebound to a new
            // package on each call.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(2131492940, parent, false);
                view.setTag(new AppViewHolder(view));
            }
            AppViewHolder holder = (AppViewHolder) view.getTag();
            holder.bind(getItem(position));
            return view;
        }
    }

    /**
     * One holder per row view; info changes on every bind, so the checkbox listener always acts on
     * the package currently shown.
     */
    private static class AppViewHolder implements CompoundButton.OnCheckedChangeListener {

        private final PackageManager packageManager;
        private final ImageView icon;
        private final TextView label;
        private final CheckBox checkBox;
        private PackageInfo info;

        public AppViewHolder(View view) {
            this.packageManager = view.getContext().getPackageManager();
            this.icon     = view.findViewById(R.id.imageview_app_icon);
            this.label    = view.findViewById(R.id.textview_app_label);
            this.checkBox = view.findViewById(R.id.checkbox_app);
            this.checkBox.setOnCheckedChangeListener(this);
        }

        /**
         * info is set before setChecked, because on a recycled row setChecked fires
         * onCheckedChanged; with the new package already in place, that callback adds or removes
         * exactly what the ignore list already says, leaving its contents unchanged.
         */
        public void bind(PackageInfo packageInfo) {
            this.info = packageInfo;
            Glide.with(icon)
                    .load(new AppPackageModel(packageInfo.packageName))
                    .into(icon);
            label.setText(packageInfo.applicationInfo.loadLabel(packageManager));
            // Checked means the package is in the ignore list; the list is read again on every
            // bind, so each row reflects the latest save.
            checkBox.setChecked(SettingKeys.IGNORE_LIST.get().contains(packageInfo.packageName));
        }

        public void toggle() {
            checkBox.toggle();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Works on a copy, so the set returned by get() is not modified in place; adding a
            // present name or removing an absent one changes nothing, and the full set is written
            // back each time.
            Set<String> apps = new HashSet<>(SettingKeys.IGNORE_LIST.get());
            if (isChecked) {
                apps.add(info.packageName);
            } else {
                apps.remove(info.packageName);
            }
            SettingKeys.IGNORE_LIST.set(apps);
        }
    }
}
