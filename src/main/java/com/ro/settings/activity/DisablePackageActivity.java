/*
 * Lists installed packages other than this app, sorted by label, and lets the user disable or
 * re-enable each one through PackageManager. loadPackages builds the list off the main thread with
 * RxJava, dropping this app and, until the user opts in from the menu, system apps, then hands the
 * result to a fresh PackageAdapter on the main thread. Each PackageViewHolder keeps the
 * PackageInfo it is bound to and flips its applicationInfo.enabled flag locally alongside the
 * PackageManager call, so updateViews can redraw the row without reloading the list. Disabling
 * goes through a confirmation dialog, while enabling happens directly on click.
 */
package com.ro.settings.activity;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.SingleObserver;

import app.tweaks.ToastUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ro.settings.R;

import io.reactivex.rxjava3.disposables.Disposable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import com.google.android.material.switchmaterial.SwitchMaterial;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import config.SettingKeys;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import app.icon.AppPackageModel;

public class DisablePackageActivity extends SettingsActivityBase {
	private PackageManager packageManager;
	private ContentLoadingProgressBar progressBar;
	private RecyclerView recyclerView;
	/**
	 * Starts false and is only ever set to true, by the include-system dialog. Once it is true the
	 * menu item no longer opens that dialog and every reload keeps system apps.
	 */
	private boolean includeSystemApps = false;
	private TextView emptyView;

	private class PackageAdapter extends RecyclerView.Adapter<PackageViewHolder> {
		/**
		 * Filled from the constructor argument into the adapter's own list. onSuccess also reads
		 * it to choose between the list and the empty view.
		 */
		private final List<PackageInfo> packages = new ArrayList<>();

		public PackageAdapter(List<PackageInfo> packages) {
			this.packages.addAll(packages);
		}

		@Override
		public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new PackageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.package_entry, parent, false));
		}

		@Override
		public int getItemCount() {
			return packages.size();
		}

		@Override
		public void onBindViewHolder(PackageViewHolder holder, int position) {
			holder.bind(packages.get(position));
		}
	}

	private class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private final ImageView iconView;
		private final TextView labelView;
		private final TextView packageNameView;
		private final SwitchMaterial enableSwitch;
		/**
		 * Built per holder from the outer packageManager, so holders can only be created after
		 * onCreate has assigned it. The default activity icon shows until Glide finishes loading.
		 */
		private final RequestOptions iconOptions = new RequestOptions().placeholder(packageManager.getDefaultActivityIcon());
		private final DrawableCrossFadeFactory transitionOptions = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
		/**
		 * Null until bind runs. The click and dialog handlers read it, so they rely on the holder
		 * having been bound first.
		 */
		private PackageInfo packageInfo;

		public PackageViewHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.icon);
			labelView = itemView.findViewById(R.id.name);
			packageNameView = itemView.findViewById(R.id.package_name);
			enableSwitch = itemView.findViewById(R.id.enabled);
			itemView.setOnClickListener(this);
		}

		private boolean isTencentStartApp() {
			return "com.tencent.start.tv".equals(packageInfo.packageName);
		}

		/**
		 * Runs from the dialog's positive button. The local enabled flag is cleared before
		 * updateViews so the row redraws struck through without a reload. For the one package
		 * matched by isTencentStartApp, a SettingKeys flag also records the disabled state.
		 */
		@SuppressWarnings("all") private void onDisableConfirmed(DialogInterface dialog, int which) {
			packageInfo.applicationInfo.enabled = false;
			packageManager.setApplicationEnabledSetting(packageInfo.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
			updateViews();
			if (isTencentStartApp()) {
				SettingKeys.tencentStartDisabled.set(true);
			}
		}

		@SuppressWarnings("all") private void updateViews() {
			// System apps get a red label and user apps the normal text colour. Disabled apps are
			// struck through, and enabled ones keep only anti-aliasing. Because setFlags replaces
			// the whole flag set, ANTI_ALIAS_FLAG has to appear in both branches.
			labelView.setTextColor(labelView.getResources().getColor((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? R.color.colorText : android.R.color.holo_red_dark, null));
			labelView.setText(packageInfo.applicationInfo.loadLabel(packageManager));
			labelView.getPaint().setFlags(packageInfo.applicationInfo.enabled ? Paint.ANTI_ALIAS_FLAG : Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			enableSwitch.setChecked(packageInfo.applicationInfo.enabled);
		}

		public void bind(PackageInfo info) {
			packageInfo = info;
			// The icon is loaded through an AppPackageModel keyed by package name, with a
			// cross-fade from the placeholder. The scroll listener set up in onCreate pauses and
			// resumes these requests.
			Glide.with(iconView).load(new AppPackageModel(packageInfo.packageName)).transition(DrawableTransitionOptions.with(transitionOptions)).apply(iconOptions).into(iconView);
			packageNameView.setText(info.packageName);
			updateViews();
		}

		@SuppressWarnings("all") private void showDisableConfirm() {
			new AlertDialog.Builder(DisablePackageActivity.this).setIcon(packageInfo.applicationInfo.loadIcon(packageManager)).setTitle(
				packageInfo.applicationInfo.loadLabel(packageManager)).setMessage(R.string.package_disable_confirm).setPositiveButton(
				android.R.string.yes,
				(dialog, which) -> onDisableConfirmed(dialog, which)).setNegativeButton(android.R.string.no, null).show();
		}

		/**
		 * An enabled app needs confirmation before it is disabled. A disabled app is re-enabled at
		 * once, and for the matched package its SettingKeys flag is cleared.
		 */
		@Override public void onClick(View v) {
			if (packageInfo.applicationInfo.enabled) {
				showDisableConfirm();
			} else {
				packageInfo.applicationInfo.enabled = true;
				packageManager.setApplicationEnabledSetting(packageInfo.packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
				updateViews();
				if (isTencentStartApp()) {
					SettingKeys.tencentStartDisabled.set(false);
				}
			}
		}
	}

	@Override protected int getLayoutResId() {
		return R.layout.disable_package_activity;
	}

	/**
	 * Keeps this settings app out of the list, so it cannot be disabled from its own screen.
	 */
	private boolean isNotSelf(PackageInfo info) {
		return !info.packageName.equals(getPackageName());
	}

	private boolean isUserOrIncluded(PackageInfo info) {
		// User apps (FLAG_SYSTEM clear) always pass. System apps pass only after includeSystemApps
		// has been set.
		return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || includeSystemApps;
	}

	/**
	 * Compares labels with the locale-aware Collator, so the order follows the current locale
	 * rather than raw char codes. Labels are loaded again for each comparison, and this work runs
	 * on the io scheduler.
	 */
	private int compareByLabel(final PackageInfo first, final PackageInfo second) {
		return Collator.getInstance()
					   .compare(first.applicationInfo.loadLabel(packageManager).toString(),
								second.applicationInfo.loadLabel(packageManager).toString());
	}

	@SuppressWarnings("all") private void onIncludeSystemConfirmed(DialogInterface dialog, int which) {
		// The flag is set before the reload so that the new pass through isUserOrIncluded keeps
		// system apps.
		includeSystemApps = true;
		loadPackages();
	}

	/**
	 * Listing, filtering, label loading and sorting all run on an io thread, and observeOn moves
	 * the finished list to the main thread for view updates. Each call starts a new subscription
	 * and replaces the adapter.
	 */
	private void loadPackages() {
		Observable.fromIterable(packageManager.getInstalledPackages(0))
				  .filter(this::isNotSelf)
				  .filter(this::isUserOrIncluded)
				  .sorted(this::compareByLabel)
				  .toList()
				  .subscribeOn(Schedulers.io())
				  .observeOn(AndroidSchedulers.mainThread())
				  .subscribe(new SingleObserver<List<PackageInfo>>() {
					  @Override public void onSubscribe(Disposable disposable) {
						  // onSubscribe runs synchronously on the thread that calls subscribe,
						  // which here is the main thread. That lets the loading state be shown
						  // directly.
						  progressBar.show();
						  recyclerView.setVisibility(View.GONE);
						  emptyView.setVisibility(View.GONE);
					  }

					  @Override public void onSuccess(List<PackageInfo> list) {
						  // The result can arrive after the activity has been destroyed. In that
						  // case the views are left alone.
						  if (isDestroyed())
							  return;
						  final PackageAdapter adapter = new PackageAdapter(list);
						  progressBar.hide();
						  // An empty result hides the list and shows emptyView instead, for
						  // example when system apps are excluded and every installed app is a
						  // system app.
						  recyclerView.setVisibility(adapter.packages.isEmpty() ? View.GONE : View.VISIBLE);
						  emptyView.setVisibility(adapter.packages.isEmpty() ? View.VISIBLE : View.GONE);
						  recyclerView.setAdapter(adapter);
					  }

					  @Override public void onError(Throwable e) {
						  if (isDestroyed())
							  return;
						  // Any failure in listing or sorting shows its message and closes the
						  // activity, rather than leaving the spinner running.
						  ToastUtils.showText(e.getMessage());
						  finish();
					  }
				  });
	}

	private void showIncludeSystemDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.info).setMessage(R.string.disabled_apps_not_use_in_lineageos).setPositiveButton(
			android.R.string.yes,
			(dialog, which) -> onIncludeSystemConfirmed(dialog, which)).setNegativeButton(android.R.string.no, null).show();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageManager = getPackageManager();
		progressBar = findViewById(R.id.progress);
		recyclerView = findViewById(R.id.packages);
		recyclerView.setLayoutManager(new LinearLayoutManager(DisablePackageActivity.this));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (isDestroyed()) {
					return;
				} else {
					// Pause image loading while the list is moving
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						Glide.with(recyclerView).resumeRequests();
					} else {
						Glide.with(recyclerView).pauseRequests();
					}
				}
			}
		});
		emptyView = findViewById(R.id.tv_empty);
		loadPackages();
		// Makes sure image requests for this list start unpaused, matching the idle scroll state
		// before any scroll happens.
		Glide.with(recyclerView).resumeRequests();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.toggle_system_app, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// After system apps are included, the item triggers nothing more here. The superclass
		// still receives every selection.
		if (item.getItemId() == R.id.action_system_app && !includeSystemApps) {
			showIncludeSystemDialog();
		}
		return super.onOptionsItemSelected(item);
	}
}
