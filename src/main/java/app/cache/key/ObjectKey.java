/*
 * Wraps any non-null object as a Glide Key whose equality and hash delegate to the wrapped value
 * and whose disk-cache digest is fed the bytes of its toString().
 */
package app.cache.key;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

public final class ObjectKey implements Key {

  private final Object value;

  public ObjectKey(Object value) {
    // Null is rejected at construction, so equals, hashCode and the digest can dereference value
    // without checks.
    this.value = Preconditions.checkNotNull(value);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // The digest depends only on the string form, so a value's toString() must tell apart whatever
    // should be cached separately on disk.
    messageDigest.update(value.toString().getBytes(CHARSET));
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof ObjectKey) {
      ObjectKey otherKey = (ObjectKey) other;
      return value.equals(otherKey.value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{" + "object=" + value + '}';
  }
}
