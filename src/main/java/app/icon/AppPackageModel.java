/*
 * Wraps a package name as the model Glide loads an app icon for; its disk cache key update adds no
 * bytes.
 */
package app.icon;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class AppPackageModel implements Key {

    private final String packageName;

    public AppPackageModel(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
