/*
 * Lists enabled, non-system apps other than this one, sorted by label, each with a switch showing
 * whether it is in the auto-launch setting. The setting is a comma-separated string. It is read
 * into selectedPackages when loading starts, changed by row clicks and written back in full after
 * each click. Filtering and sorting run on the computation scheduler, the adapter is attached on
 * the main thread, and Glide loads the icons, with its requests paused while the list scrolls.
 */
package com.ro.settings.activity;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.SingleObserver;

import app.tweaks.ToastUtils;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.SettingKeys;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.RequestOptions;

import com.ro.settings.R;

import io.reactivex.rxjava3.disposables.Disposable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.icon.AppPackageModel;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Lets the user choose which installed user apps are launched automatically.
 * <p>
 * The selection is saved immediately when an item in the list is pressed.
 */
public class AppAutoLaunchManagerActivity extends SettingsActivityBase
{
    private RecyclerView recyclerView;

    private ContentLoadingProgressBar progressBar;
    private PackageManager packageManager;
    /**
     * In-memory copy of the setting, shared by the load, the row holders and the save. It may hold
     * an empty entry, which saveSelected skips.
     */
    private final List<String> selectedPackages = new ArrayList<>();

    private TextView emptyView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_app_auto_launch_manager;
    }

    /**
     * Appends without clearing, so it relies on being called once per load. A stored empty string
     * splits into one empty entry.
     */
    private void loadSelectedPackages() {
        String selectedString = SettingKeys.AUTO_LAUNCH_APPS.get();
        if (selectedString == null)
            return;
        selectedPackages.addAll(Arrays.asList(selectedString.split(",")));
    }

    private boolean isNotSelf(PackageInfo pi) {
        return !pi.packageName.equals(getPackageName());
    }

    private static boolean isUserApp(PackageInfo pi) {
        return (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    private static boolean isEnabled(PackageInfo pi) {
        return pi.applicationInfo.enabled;
    }

    /**
     * Compares labels with the default-locale Collator; both labels are loaded again on every
     * comparison.
     */
    private int compareByLabel(PackageInfo packageInfo1, PackageInfo packageInfo2) {
        return Collator.getInstance().compare(packageInfo1.applicationInfo.loadLabel(packageManager).toString(),
                        packageInfo2.applicationInfo.loadLabel(packageManager).toString());
    }

    @SuppressLint("QueryPermissionsNeeded")
    private void loadApps() {
        // getInstalledPackages runs on the calling thread when this line is evaluated. Only the
        // stream stages run on the computation scheduler, and sorted waits for every item before
        // emitting.
        Observable.fromIterable(packageManager.getInstalledPackages(0))
                .filter(this::isNotSelf)
                .filter(AppAutoLaunchManagerActivity::isUserApp)
                .filter(AppAutoLaunchManagerActivity::isEnabled)
                .sorted(this::compareByLabel)
                .toList()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<PackageInfo>>() {
                    @Override
                    public void onSuccess(List<PackageInfo> packageInfoList) {
                        // The result can arrive after the activity is destroyed; its views are
                        // then left untouched.
                        if (isDestroyed()) {
                            return;
                        }
                        AppAdapter appAdapter = new AppAdapter(packageInfoList);
                        progressBar.hide();
                        // An empty result shows emptyView instead of the list.
                        recyclerView.setVisibility(appAdapter.packages.isEmpty() ? View.GONE : View.VISIBLE);
                        emptyView.setVisibility(appAdapter.packages.isEmpty() ? View.VISIBLE : View.GONE);
                        recyclerView.setAdapter(appAdapter);
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (isDestroyed()) {
                            return;
                        }
                        // Any failure in the pipeline shows its message and closes the screen.
                        ToastUtils.showText(error.getMessage());
                        finish();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        progressBar.show();
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        loadSelectedPackages();
                    }
                });
    }

    /**
     * Copies the list it is given, and its size decides between the list and the empty view.
     */
    private class AppAdapter extends RecyclerView.Adapter<AppViewHolder> {
        private final List<PackageInfo> packages = new ArrayList<>();

        public AppAdapter(List<PackageInfo> packages) {
            this.packages.addAll(packages);
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new AppViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_app_auto_launch_manager, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }

        @Override
        public void onBindViewHolder(AppViewHolder appViewHolder, int i) {
            appViewHolder.bindPackage(packages.get(i));
        }
    }

    /**
     * Joins the non-empty names with commas and drops the last comma: [a, "", b] gives "a,b", and
     * an empty list stores an empty string.
     */
    private void saveSelected() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String packageName : selectedPackages) {
            if (packageName == null || packageName.isEmpty())
                continue;
            stringBuilder.append(packageName).append(",");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "");
        }
        SettingKeys.AUTO_LAUNCH_APPS.set(stringBuilder.toString().trim());
    }

    /**
     * An inner class, because it reads the activity's packageManager and selectedPackages.
     * packageManager must be set before the first holder is created, and onCreate sets it before
     * loadApps.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;

        private final TextView labelView;

        private final TextView packageNameView;

        private final SwitchMaterial autoLaunchSwitch;
        /**
         * Placeholder shown until Glide delivers the icon.
         */
        private final RequestOptions requestOptions = new RequestOptions().placeholder(AppAutoLaunchManagerActivity.this.packageManager.getDefaultActivityIcon());
        private PackageInfo packageInfo;

        private final DrawableCrossFadeFactory displayOptions = new DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true)
                .build();
        public AppViewHolder(View view) {
            super(view);
            this.iconView = view.findViewById(R.id.appIconImageView);
            this.labelView = view.findViewById(R.id.labelTextView);
            this.packageNameView = view.findViewById(R.id.packageTextView);
            this.autoLaunchSwitch = view.findViewById(R.id.check_box_auto_launch);
            view.setOnClickListener(this);
        }

        /**
         * Used with removeIf, so every copy of the package is removed, not only the first.
         */
        private boolean isSamePackage(String packageName) {
            return packageInfo.packageName.equals(packageName);
        }

        private void bindPackage(PackageInfo packageInfo) {
            this.packageInfo = packageInfo;
            Glide.with(iconView).load(new AppPackageModel(packageInfo.packageName))
                    .transition(DrawableTransitionOptions.with(displayOptions))
                    .apply(requestOptions)
                    .into(iconView);

            packageNameView.setText(packageInfo.packageName);
            labelView.setText(packageInfo.applicationInfo.loadLabel(AppAutoLaunchManagerActivity.this.packageManager));
            // The switch state comes from selectedPackages at bind time, so recycled holders show
            // the current state.
            autoLaunchSwitch.setChecked(isPackageSelected(packageInfo.packageName));
        }

        private boolean isPackageSelected(String packageName) {
            for (String packageNameSelected : AppAutoLaunchManagerActivity.this.selectedPackages) {
                if (packageNameSelected.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            // The whole row is the click target. The new state is the opposite of what the switch
            // shows now.
            boolean shouldChecked = !autoLaunchSwitch.isChecked();
            if (shouldChecked) {
                selectedPackages.add(packageInfo.packageName);
            } else {
                selectedPackages.removeIf(this::isSamePackage);
            }
            autoLaunchSwitch.setChecked(shouldChecked);
            // Writes the whole list after each change.
            saveSelected();
        }
    }

    @SuppressWarnings("all")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageManager = getPackageManager();

        progressBar = findViewById(R.id.progress_circular);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Image loading is paused while the list scrolls and resumed when it is idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Glide is not asked for a request manager once the activity is destroyed.
                if (AppAutoLaunchManagerActivity.this.isDestroyed()) {
                    return;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView).resumeRequests();
                } else {
                    Glide.with(recyclerView).pauseRequests();
                }
            }
        });

        emptyView = findViewById(R.id.empty_text);

        loadApps();

        // Makes sure requests start unpaused before any scrolling.
        Glide.with(recyclerView).resumeRequests();
    }
}
