/*
 * Provides one shared Glide Key whose updateDiskCacheKey writes no bytes, so it adds nothing to a
 * disk-cache digest.
 */
package app.cache.key;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class EmptySignature implements Key {

    /**
     * The only instance, since the constructor is private; equals is not overridden, so identity
     * comparison is enough for every use to match.
     */
    private static final EmptySignature INSTANCE = new EmptySignature();

    private EmptySignature() { }

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Nothing to do.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
