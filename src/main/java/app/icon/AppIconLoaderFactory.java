/*
 * Plugs AppPackageModel into Glide as a model loader whose result is the app's icon Drawable. The
 * nested Factory builds loaders from one PackageManager. Each load pairs an ObjectKey over the
 * model with a new AppIconFetcher, which does the actual lookup.
 */
package app.icon;

import app.cache.key.ObjectKey;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Loading application icon
 */
public class AppIconLoaderFactory implements ModelLoader<AppPackageModel, Drawable> {

    private final PackageManager packageManager;

    public AppIconLoaderFactory(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public LoadData<Drawable> buildLoadData(AppPackageModel model, int width, int height, Options options) {
        // Width, height and options are not used; the key comes only from the model.
        return new LoadData<>(
                new ObjectKey(model),
                new AppIconFetcher(packageManager, model)
        );
    }

    @Override
    public boolean handles(AppPackageModel model) {
        // Every AppPackageModel is accepted.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<AppPackageModel, Drawable> {

        private final PackageManager packageManager;

        public Factory(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        @Override
        public ModelLoader<AppPackageModel, Drawable> build(MultiModelLoaderFactory factorySet) {
            return new AppIconLoaderFactory(packageManager);
        }

        @Override
        public void teardown() {
        }
    }
}
