/*
 * Loads an application's icon for Glide from PackageManager, keyed by package name, and keeps up
 * to 200 loaded icons in a cache shared by every fetcher.
 */
package app.icon;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

/**
 * Cache the drawable of each application within the limited size.
 */
public class AppIconFetcher implements DataFetcher<Drawable> {

    /**
     * Static, so cached icons survive across fetchers; LruCache's default size counts one per
     * entry, so the limit is 200 icons.
     */
    private static final LruCache<String, Drawable> drawableCache = new LruCache<>(200);
    private final PackageManager packageManager;
    private final AppPackageModel model;

    public AppIconFetcher(PackageManager packageManager, AppPackageModel model) {
        this.packageManager = packageManager;
        this.model = model;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super Drawable> callback) {
        // Runs synchronously on the calling thread. A package that is not installed makes
        // getApplicationIcon throw, which is reported through onLoadFailed, and nothing is cached.
        try {
            String packageName = model.getPackageName();
            Drawable drawable = drawableCache.get(packageName);
            if (drawable == null) {
                drawable = packageManager.getApplicationIcon(packageName);
                drawableCache.put(packageName, drawable);
            }
            callback.onDataReady(drawable);
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    /**
     * There is nothing to release or stop here, because loadData finishes before it returns.
     */
    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public Class<Drawable> getDataClass() {
        return Drawable.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
