/*
 * Teaches Glide to load an AppPackageModel as a Drawable through a loader factory that is given
 * the app's PackageManager. Glide's annotation processor finds this module through @GlideModule
 * and calls registerComponents once during setup.
 */
package com.ro.settings.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.icon.AppIconLoaderFactory;
import app.icon.AppPackageModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class CustomGlideModule extends AppGlideModule {
  @Override public void registerComponents(
    final Context context,
    final Glide glide,
    final Registry registry
  ) {
    super.registerComponents(context, glide, registry);

    // append places this loader after any loaders already registered for the same model and
    // resource types, so those are tried first.
    registry.append(
      AppPackageModel.class,
      Drawable.class,
      new AppIconLoaderFactory.Factory(context.getPackageManager())
    );
  }
}
